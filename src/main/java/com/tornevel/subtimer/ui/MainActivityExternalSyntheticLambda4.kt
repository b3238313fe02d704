package com.tornevel.subtimer.ui

import android.content.DialogInterface
import android.content.SharedPreferences

/**
 * Captures only the SharedPreferences, not the activity, so this handler works on preferences
 * alone.
 */
class MainActivityExternalSyntheticLambda4(@JvmField val preferences: SharedPreferences) : DialogInterface.OnClickListener {

    // android.content.DialogInterface.OnClickListener
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        MainActivity.onPreferencesDialogClick(this.preferences, dialogInterface, i)
    }
}
