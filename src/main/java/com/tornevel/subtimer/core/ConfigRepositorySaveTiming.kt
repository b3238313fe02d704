/*
 * Applies a partial update of sampling, confirmation and median-window settings to a mutable
 * DataStore preferences object, called as a function.
 */
package com.tornevel.subtimer.core

import androidx.datastore.preferences.core.MutablePreferences

internal class ConfigRepositorySaveTiming(
    private val sampleMs: Long?,
    private val confirm: Int?,
    private val medianWindow: Int?
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // A null field leaves its key's stored value untouched, so one setting can change without
        // clearing the others.
        sampleMs?.let { preferences[ConfigRepository.K_SAMPLE_MS] = it }
        confirm?.let { preferences[ConfigRepository.K_CONFIRM] = it }
        medianWindow?.let { preferences[ConfigRepository.K_MEDIAN_WIN] = it }
    }
}
