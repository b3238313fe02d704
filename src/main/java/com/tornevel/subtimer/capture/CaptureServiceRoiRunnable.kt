package com.tornevel.subtimer.capture

import com.tornevel.subtimer.ui.RoiBox

class CaptureServiceRoiRunnable(
    private val firstBox: RoiBox,
    private val secondBox: RoiBox,
    private val service: CaptureService,
) : Runnable {
    /**
     * The boxes and the service are handed on in the constructor order.
     */
    override fun run() = CaptureService.updateRoiBoxes(firstBox, secondBox, service)
}
