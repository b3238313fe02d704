/*
 * Forwards each delivered ActivityResult to the static MainActivity.handleActivityResult, along
 * with the activity instance given at construction, so the handler knows which screen to update.
 */
package com.tornevel.subtimer.ui

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class MainActivityProjectionResultCallback(private val activity: MainActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        MainActivity.handleActivityResult(activity, result)
    }
}
