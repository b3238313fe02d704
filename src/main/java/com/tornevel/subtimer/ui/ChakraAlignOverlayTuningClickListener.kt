/*
 * Routes each click to ChakraAlignOverlay.onTuningClick, passing the held overlay and the clicked
 * view.
 */
package com.tornevel.subtimer.ui

import android.view.View

class ChakraAlignOverlayTuningClickListener(val overlay: ChakraAlignOverlay) : View.OnClickListener {
    override fun onClick(view: View) {
        ChakraAlignOverlay.onTuningClick(overlay, view)
    }
}
