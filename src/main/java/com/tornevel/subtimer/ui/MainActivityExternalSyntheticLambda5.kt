package com.tornevel.subtimer.ui

import android.content.DialogInterface

class MainActivityExternalSyntheticLambda5(@JvmField val activity: MainActivity) : DialogInterface.OnClickListener {

    // android.content.DialogInterface.OnClickListener
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Has the same shape as the first dialog listener but is routed to onDialogClickTwo.
        MainActivity.onDialogClickTwo(this.activity, dialogInterface, i)
    }
}
