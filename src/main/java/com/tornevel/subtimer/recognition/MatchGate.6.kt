package com.tornevel.subtimer.recognition

class MatchGate {

    /**
     * Default threshold is 0.55; gold pixels never count toward the run.
     */
    fun gaugePresent(frame: PixelFrame): Boolean =
        gaugePresent(frame, .55f)

    /**
     * Inclusive: a run exactly equal to minRatio counts as present.
     */
    fun gaugePresent(frame: PixelFrame, minRatio: Float): Boolean =
        plateRun(frame) >= minRatio

    /** Longest plate run over the full frame height, gold pixels excluded. */
    fun plateRun(frame: PixelFrame): Float =
        runOf(frame.pixels, frame.width, 0, frame.height, false)

    /** Same as [plateRun], but gold pixels count toward the run. */
    fun plateRunAny(frame: PixelFrame): Float =
        runOf(frame.pixels, frame.width, 0, frame.height, true)

    data class Gauge(
        val plateRun: Float,
        val aboveFrac: Float,
    )
}
