/*
 * Holds a service and a watched side so that whatever runs this Runnable applies them later.
 */
package com.tornevel.subtimer.capture

import com.tornevel.subtimer.core.RecognitionConfig

class CaptureServiceSideRunnable(
    private val service: CaptureService,
    private val side: RecognitionConfig.Side,
) : Runnable {
    override fun run() = CaptureService.applyWatchedSide(service, side)
}
