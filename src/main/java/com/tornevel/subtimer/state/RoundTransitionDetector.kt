package com.tornevel.subtimer.state

class RoundTransitionDetector(
    private val closedFramesNeeded: Int = 10,
    private val motionMax: Double = 0.2,
) {
    /**
     * Set when a streak completes, and blocks counting until an open gate clears it.
     */
    private var latched = false
    private var streak = 0

    fun reset() {
        streak = 0
        latched = false
    }

    val staticClosedStreak: Int get() = streak
    val neededFrames: Int get() = closedFramesNeeded
    val isLatched: Boolean get() = latched

    // Fires once after enough consecutive still, closed frames; stays latched until the gate opens again.
    fun update(gateOpen: Boolean, motion: Double): Boolean = when {
        // An open gate clears both the latch and the streak, re-arming detection.
        gateOpen -> {
            latched = false
            streak = 0
            false
        }
        latched -> false
        // Motion above the limit restarts the count, but motion equal to motionMax still counts as
        // still.
        motion > motionMax -> {
            streak = 0
            false
        }
        else -> {
            // With the default of 10, the tenth qualifying frame in a row returns true.
            streak++
            if (streak >= closedFramesNeeded) {
                latched = true
                true
            } else false
        }
    }
}
