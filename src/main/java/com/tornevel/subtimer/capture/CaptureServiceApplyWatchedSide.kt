package com.tornevel.subtimer.capture

import com.tornevel.subtimer.core.ConfigRepository
import com.tornevel.subtimer.core.RecognitionConfig

/**
 * run suspends, so it needs a coroutine, unlike the Runnable wrappers.
 */
internal class CaptureServiceApplyWatchedSide(
    private val service: CaptureService,
    private val side: RecognitionConfig.Side,
) {
    // Persists the chosen side, using the service as the Context.
    suspend fun run() {
        ConfigRepository.saveWatchedSide(service, side)
    }
}
