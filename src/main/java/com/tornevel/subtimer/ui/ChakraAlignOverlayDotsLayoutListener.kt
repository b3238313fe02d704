package com.tornevel.subtimer.ui

import android.view.ViewTreeObserver

/**
 * Runs on every layout pass while registered, handing over both view and overlay.
 */
class ChakraAlignOverlayDotsLayoutListener(val view: ChakraAlignOverlay.DotsView, val overlay: ChakraAlignOverlay) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        ChakraAlignOverlay.onDotsLayout(view, overlay)
    }
}
