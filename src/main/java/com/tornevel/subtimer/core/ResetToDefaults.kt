package com.tornevel.subtimer.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Resets mutable preferences back to empty state.
 */
suspend fun resetPreferencesToDefaults(preferences: MutablePreferences) {
    // Removes every key, so later reads get null rather than stored values.
    preferences.clear()
}
