package com.tornevel.subtimer.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the ordinal of the watched side in the preferences.
 */
internal class SaveWatchedSideEdit(private val side: RecognitionConfig.Side) {

    suspend operator fun invoke(preferences: MutablePreferences) {
        // Saved as ordinal, so reordering Side entries changes what stored values mean.
        preferences[ConfigRepository.K_WATCHED_SIDE] = side.ordinal
    }
}
