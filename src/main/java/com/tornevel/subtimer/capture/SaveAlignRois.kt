package com.tornevel.subtimer.capture

import com.tornevel.subtimer.core.ConfigRepository
import com.tornevel.subtimer.core.RecognitionConfig
import com.tornevel.subtimer.ui.RoiBox

// Both regions are always saved; the result is true only if both saves succeeded.
internal suspend fun CaptureService.saveAlignRois(p1: RoiBox, p2: RoiBox): Boolean {
    // Both calls run before the &&, so a failed P1 save cannot short-circuit and skip the P2 save.
    val p1Saved = ConfigRepository.saveRoi(this, p1.left, p1.right, p1.top, p1.bottom, RecognitionConfig.Side.P1)
    val p2Saved = ConfigRepository.saveRoi(this, p2.left, p2.right, p2.top, p2.bottom, RecognitionConfig.Side.P2)
    return p1Saved && p2Saved
}
