package com.tornevel.subtimer.ui

import android.content.DialogInterface

class MainActivityOpenSettingsClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // which is the button constant or item index reported by the dialog, forwarded unchanged.
        MainActivity.onOpenSettingsClick(activity, dialogInterface, which)
    }
}
