package com.tornevel.subtimer.ui

import android.view.View

class ChakraAlignOverlayClickListener7(val overlay: ChakraAlignOverlay) : View.OnClickListener {
    override fun onClick(view: View) {
        // Binds the overlay to its own handler, separate from the other click listeners.
        ChakraAlignOverlay.`onClick$lambda$11`(overlay, view)
    }
}
