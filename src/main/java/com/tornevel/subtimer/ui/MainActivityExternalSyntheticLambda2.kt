package com.tornevel.subtimer.ui

import android.view.View

class MainActivityExternalSyntheticLambda2(@JvmField val activity: MainActivity) : View.OnClickListener {

    // android.view.View.OnClickListener
    override fun onClick(view: View) {
        // The clicked view is passed unchanged, so the handler decides what the click means.
        MainActivity.onViewClick(this.activity, view)
    }
}
