/*
 * Routes each click to ChakraAlignOverlay.onResetClick, passing the held overlay and the clicked
 * view.
 */
package com.tornevel.subtimer.ui

import android.view.View

class ChakraAlignOverlayResetClickListener(val overlay: ChakraAlignOverlay) : View.OnClickListener {
    override fun onClick(view: View) {
        ChakraAlignOverlay.onResetClick(overlay, view)
    }
}
