package com.tornevel.subtimer.ui

import androidx.activity.result.ActivityResultCallback

class MainActivityExternalSyntheticLambda1(@JvmField val activity: MainActivity) : ActivityResultCallback<Boolean> {

    // androidx.activity.result.ActivityResultCallback
    override fun onActivityResult(result: Boolean) {
        // Holds the activity so the static handler knows which instance gets the Boolean result.
        MainActivity.onPermissionResult(this.activity, result)
    }
}
