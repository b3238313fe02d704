/*
 * Turns user-driven SeekBar moves into onChange calls and ignores touch start and stop.
 */
package com.tornevel.subtimer.ui

import android.widget.SeekBar

class SliderChangeListener(private val onChange: (Int, Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress set from code is skipped; user moves call onChange with the new progress and a
        // fixed 0.
        if (fromUser) {
            onChange(progress, 0)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
