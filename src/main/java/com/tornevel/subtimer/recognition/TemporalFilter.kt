/*
 * Smooths a stream of per-frame counts into a stable count, where null marks a failed read. Each
 * non-null sample goes into a median window and a separate raw ring. The median must repeat for
 * baselineStabilizeFrames frames to set a baseline, and a differing median must repeat for
 * confirmFrames frames to replace it. A run of nulls flags the filter unstable, and takeDip
 * reports a brief one-below dip seen in the raw ring.
 */
package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.core.RecognitionConfig
import kotlin.collections.ArrayDeque

class TemporalFilter(private val config: RecognitionConfig) {

    /**
     * Holds the last medianWindow samples, which the median is taken from.
     */
    private val window = ArrayDeque<Int>()
    /**
     * Holds the last dipWindowFrames raw samples, which only takeDip scans.
     */
    private val rawRing = ArrayDeque<Int>()
    var stableCount: Int? = null
        private set
    private var pendingCount: Int? = null
    private var pendingStreak = 0
    private var failedStreak = 0
    private var seedCount: Int? = null
    private var seedStreak = 0
    /**
     * Set after a dip is reported, so the same dip is not reported again until its support falls
     * below dipSupportFrames.
     */
    private var dipLatched = false
    var isUnstable = false
        private set

    data class Output(
        val stableCount: Int?,
        val changed: Boolean,
        val unstable: Boolean,
        val baselineEstablished: Boolean,
        val dipCount: Int?,
    )

    fun accept(rawCount: Int?): Output {
        if (rawCount == null) {
            failedStreak += 1
            // Only consecutive nulls count, because any non-null sample resets the streak. The
            // pending candidate is dropped, but stableCount is kept.
            if (failedStreak >= config.unstableFrameLimit) {
                isUnstable = true
                pendingCount = null
                pendingStreak = 0
            }
            return Output(stableCount, false, isUnstable, false, null)
        }
        failedStreak = 0
        isUnstable = false
        window.addLast(rawCount)
        while (window.size > config.medianWindow) window.removeFirst()
        rawRing.addLast(rawCount)
        while (rawRing.size > config.dipWindowFrames) rawRing.removeFirst()
        /**
         * For an even size this takes the upper middle: sorted [2,3,4,5] gives index 2, which is
         * the value 4.
         */
        val count = window.sorted()[window.size / 2]

        val stable = stableCount
        if (stable == null) {
            // No baseline yet: the median must repeat for enough frames first.
            if (count == seedCount) {
                seedStreak += 1
            } else {
                seedCount = count
                seedStreak = 1
            }
            if (seedStreak < config.baselineStabilizeFrames) return Output(null, false, false, false, null)
            stableCount = count
            seedCount = null
            seedStreak = 0
            pendingCount = null
            pendingStreak = 0
            return Output(count, false, false, true, null)
        }

        if (count == stable) {
            pendingCount = null
            pendingStreak = 0
            return Output(stable, false, false, false, takeDip())
        }

        /**
         * A new value restarts the streak at 1, and a median equal to stable clears the candidate.
         */
        if (count == pendingCount) {
            pendingStreak += 1
        } else {
            pendingCount = count
            pendingStreak = 1
        }
        if (pendingStreak >= config.confirmFrames) {
            stableCount = count
            pendingCount = null
            pendingStreak = 0
            return Output(count, true, false, false, null)
        }
        return Output(stable, false, false, false, takeDip())
    }

    fun reset() {
        window.clear()
        rawRing.clear()
        stableCount = null
        pendingCount = null
        pendingStreak = 0
        failedStreak = 0
        seedCount = null
        seedStreak = 0
        dipLatched = false
        isUnstable = false
    }

    // Reports stable - 1 once when the latest raw sample is back at the stable count
    // and the raw ring holds enough samples one below it; latched until support drops.
    private fun takeDip(): Int? {
        val stable = stableCount ?: return null
        val low = stable - 1
        if (low < 0) return null
        val last = rawRing.lastOrNull() ?: return null
        if (last != stable) return null
        var run = 0
        // Counts every sample equal to low anywhere in the ring, whether or not those samples are
        // adjacent.
        for (sample in rawRing) if (sample == low) run += 1
        if (run < config.dipSupportFrames) {
            dipLatched = false
            return null
        }
        if (dipLatched) return null
        dipLatched = true
        return low
    }
}
