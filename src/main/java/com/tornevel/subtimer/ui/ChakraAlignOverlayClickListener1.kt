package com.tornevel.subtimer.ui

import android.view.View
import android.widget.SeekBar

/**
 * Forwards the captured bar, i and function along with the clicked view.
 */
class ChakraAlignOverlayClickListener1(val bar: SeekBar, val i: Int, val function: Function2<*, *, *>) : View.OnClickListener {
    override fun onClick(view: View) {
        ChakraAlignOverlay.`onClick$lambda$25`(bar, i, function, view)
    }
}
