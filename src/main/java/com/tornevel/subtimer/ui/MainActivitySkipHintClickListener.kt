package com.tornevel.subtimer.ui

import android.content.DialogInterface
import android.content.SharedPreferences

/**
 * Captures only the SharedPreferences, not the activity, so this handler works on preferences
 * alone.
 */
class MainActivitySkipHintClickListener(private val preferences: SharedPreferences) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        MainActivity.onSkipHintClick(preferences, dialogInterface, which)
    }
}
