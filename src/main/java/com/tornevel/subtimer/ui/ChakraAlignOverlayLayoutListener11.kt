package com.tornevel.subtimer.ui

import android.view.ViewTreeObserver

/**
 * Runs on every layout pass while registered, handing over both view and overlay.
 */
class ChakraAlignOverlayLayoutListener11(val view: ChakraAlignOverlay.DotsView, val overlay: ChakraAlignOverlay) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        ChakraAlignOverlay.`onGlobalLayout$lambda$13`(view, overlay)
    }
}
