package com.tornevel.subtimer.ui

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * Keeps a reference to the activity so the static handler can act on this instance when the
 * launched activity returns.
 */
class MainActivityExternalSyntheticLambda0(@JvmField val activity: MainActivity) : ActivityResultCallback<ActivityResult> {

    // androidx.activity.result.ActivityResultCallback
    override fun onActivityResult(result: ActivityResult) {
        MainActivity.handleActivityResult(this.activity, result)
    }
}
