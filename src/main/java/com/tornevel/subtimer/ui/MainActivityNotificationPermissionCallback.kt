/*
 * Passes the Boolean from an activity result to MainActivity.onPermissionResult, together with the
 * activity held since construction.
 */
package com.tornevel.subtimer.ui

import androidx.activity.result.ActivityResultCallback

class MainActivityNotificationPermissionCallback(private val activity: MainActivity) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        MainActivity.onPermissionResult(activity, result)
    }
}
