/*
 * Routes each click to ChakraAlignOverlay.onUndoClick, passing the held overlay and the clicked
 * view.
 */
package com.tornevel.subtimer.ui

import android.view.View

class ChakraAlignOverlayUndoClickListener(val overlay: ChakraAlignOverlay) : View.OnClickListener {
    override fun onClick(view: View) {
        ChakraAlignOverlay.onUndoClick(overlay, view)
    }
}
