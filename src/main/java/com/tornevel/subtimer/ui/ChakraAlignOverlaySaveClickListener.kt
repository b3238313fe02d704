/*
 * Routes each click to ChakraAlignOverlay.onSaveClick, passing the held overlay and the clicked
 * view.
 */
package com.tornevel.subtimer.ui

import android.view.View

class ChakraAlignOverlaySaveClickListener(val overlay: ChakraAlignOverlay) : View.OnClickListener {
    override fun onClick(view: View) {
        ChakraAlignOverlay.onSaveClick(overlay, view)
    }
}
