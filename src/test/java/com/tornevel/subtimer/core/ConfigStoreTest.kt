/*
 * Checks, under Robolectric, that the configuration store saves and reads back an ROI box,
 * thresholds, timing and the watched side, and that resetStore restores every default. Each save
 * is followed by a snapshot() read. In saveThresholds and saveTiming a null argument leaves that
 * field as it was, so the two partial calls in each group merge into one config.
 */
package com.tornevel.subtimer.core

import com.tornevel.subtimer.app
import com.tornevel.subtimer.resetStore
import com.tornevel.subtimer.snapshot
import com.tornevel.subtimer.ui.RoiBox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigStoreTest {
    @Test
    fun savesRoundTripAndANullLeavesAValueAsItWas() = runBlocking(Dispatchers.IO) {
        resetStore()
        assertEquals(ConfigRepository.DEFAULT_P1, snapshot().p1)
        val box = RoiBox(0.1f, 0.3f, 0.2f, 0.25f)
        // The box's edges are passed by name in left, right, top, bottom order, so the RoiBox
        // constructor's positional order does not matter here.
        assertTrue(ConfigRepository.saveRoi(app, box.left, box.right, box.top, box.bottom, RecognitionConfig.Side.P1))
        // Only P1 was saved: P2 keeps its default though the ROI version is now current.
        val s = snapshot()
        assertEquals(box, s.p1)
        assertEquals(ConfigRepository.DEFAULT_P2, s.p2)
        assertTrue(s.calibrated)

        ConfigRepository.saveThresholds(app, 0.5f, null, null, null, 0.8f)
        ConfigRepository.saveThresholds(app, null, 0.2f, null, null, null)
        ConfigRepository.saveTiming(app, 250L, 4, null)
        ConfigRepository.saveTiming(app, null, null, 5)
        ConfigRepository.saveWatchedSide(app, RecognitionConfig.Side.P2)
        // Expected merge: luma 0.5 and percentile 0.8 from the first threshold call, sat 0.2 from
        // the second, sampleMs 250 and confirmFrames 4 from the first timing call, medianWindow 5
        // from the second.
        assertEquals(
            RecognitionConfig(lumaThreshold = 0.5f, satThreshold = 0.2f, corePercentile = 0.8f, sampleMs = 250L, confirmFrames = 4, medianWindow = 5),
            snapshot().config,
        )
        assertEquals(RecognitionConfig.Side.P2, snapshot().watchedSide)
        resetStore()
        assertEquals(RecognitionConfig(), snapshot().config)
    }
}
