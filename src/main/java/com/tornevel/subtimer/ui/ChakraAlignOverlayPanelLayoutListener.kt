/*
 * Runs ChakraAlignOverlay.onPanelLayout for the held overlay on each global layout pass.
 */
package com.tornevel.subtimer.ui

import android.view.ViewTreeObserver

class ChakraAlignOverlayPanelLayoutListener(val overlay: ChakraAlignOverlay) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        ChakraAlignOverlay.onPanelLayout(overlay)
    }
}
