package com.tornevel.subtimer.ui

import android.content.DialogInterface

class MainActivityCancelClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Has the same shape as the open-settings listener but is routed to onCancelClick.
        MainActivity.onCancelClick(activity, dialogInterface, which)
    }
}
