/*
 * Each click on a view is handed straight to the overlay's onOverlayClick, along with the clicked
 * view.
 */
package com.tornevel.subtimer.ui

import android.view.View

class OverlayClickListener(private val overlay: ChakraAlignOverlay) : View.OnClickListener {
    override fun onClick(view: View) {
        overlay.onOverlayClick(view)
    }
}
