package com.tornevel.subtimer.core

import androidx.datastore.preferences.core.MutablePreferences

/** 写入阈值：null 表示保持原值不变。 */
fun saveThresholdsEdit(preferences: MutablePreferences, luma: Float?, sat: Float?, quickZero: Float?, coreLuma: Float?, corePercentile: Float?) {
    // Each key is written on its own, so one edit can change any subset; values are stored exactly
    // as given.
    if (luma != null) preferences.set(ConfigRepository.K_LUMA, luma)
    if (sat != null) preferences.set(ConfigRepository.K_SAT, sat)
    if (quickZero != null) preferences.set(ConfigRepository.K_QUICK_ZERO, quickZero)
    if (coreLuma != null) preferences.set(ConfigRepository.K_CORE_LUMA, coreLuma)
    if (corePercentile != null) preferences.set(ConfigRepository.K_CORE_PCT, corePercentile)
}
