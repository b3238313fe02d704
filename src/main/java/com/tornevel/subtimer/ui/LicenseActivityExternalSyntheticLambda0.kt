/*
 * Passes each click to LicenseActivity.onOptionOneClicked, along with the stored activity and the
 * clicked view.
 */
package com.tornevel.subtimer.ui

import android.view.View

class LicenseActivityExternalSyntheticLambda0(val activity: LicenseActivity) : View.OnClickListener {
    public override fun onClick(view: View) {
        LicenseActivity.onOptionOneClicked(activity, view)
    }
}
