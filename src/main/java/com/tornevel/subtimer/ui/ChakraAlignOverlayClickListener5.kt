package com.tornevel.subtimer.ui

import android.view.View

class ChakraAlignOverlayClickListener5(val overlay: ChakraAlignOverlay) : View.OnClickListener {
    override fun onClick(view: View) {
        // Binds the overlay to its own handler, separate from the other click listeners.
        ChakraAlignOverlay.`onClick$lambda$6`(overlay, view)
    }
}
