package com.tornevel.subtimer.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 手动校准保存 ROI 的 `edit` 事务体。
 *
 * 纯 [MutablePreferences] 写：按 [side] 写 4 个边界键；一律将 ROI 版本键置为 [ConfigRepository.ROI_VERSION]，
 * 并将已校准键置真。
 */
public suspend fun MutablePreferences.saveRoiEdit(
    side: RecognitionConfig.Side,
    left: Float,
    right: Float,
    top: Float,
    bottom: Float,
) {
    if (side == RecognitionConfig.Side.P1) {
        this[ConfigRepository.K_P1_LEFT] = left
        this[ConfigRepository.K_P1_RIGHT] = right
        this[ConfigRepository.K_P1_TOP] = top
        this[ConfigRepository.K_P1_BOTTOM] = bottom
    } else {
        // Any side other than P1 writes the P2 keys; the other side's stored bounds stay as they
        // were.
        this[ConfigRepository.K_P2_LEFT] = left
        this[ConfigRepository.K_P2_RIGHT] = right
        this[ConfigRepository.K_P2_TOP] = top
        this[ConfigRepository.K_P2_BOTTOM] = bottom
    }
    // Runs after either branch, so saving one side sets the current ROI version and marks calibrated for
    // both.
    this[ConfigRepository.K_ROI_VERSION] = ConfigRepository.ROI_VERSION
    this[ConfigRepository.K_CALIBRATED] = true
}
