package com.tornevel.subtimer.core

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/** App-wide preferences. */
private val Context.dataStore by preferencesDataStore(name = "sub_timer_config")
