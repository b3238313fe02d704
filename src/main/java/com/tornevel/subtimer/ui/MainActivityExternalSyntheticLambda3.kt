package com.tornevel.subtimer.ui

import android.content.DialogInterface

class MainActivityExternalSyntheticLambda3(@JvmField val activity: MainActivity) : DialogInterface.OnClickListener {

    // android.content.DialogInterface.OnClickListener
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // i is the button constant or item index reported by the dialog, forwarded unchanged.
        MainActivity.onDialogClickOne(this.activity, dialogInterface, i)
    }
}
