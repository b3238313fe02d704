package com.tornevel.subtimer.ui

import android.view.View
import android.widget.SeekBar

/**
 * Forwards the captured bar, step and change callback along with the clicked view.
 */
class ChakraAlignOverlayStepClickListener(val bar: SeekBar, val step: Int, val onChange: (Int, Int) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        ChakraAlignOverlay.onStepClick(bar, step, onChange, view)
    }
}
