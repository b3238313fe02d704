package com.tornevel.subtimer.ui

import android.view.View

class MainActivityStartClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The clicked view is passed unchanged, so the handler decides what the click means.
        MainActivity.onStartClick(activity, view)
    }
}
