/*
 * Passes each click to LicenseActivity.onOptionTwoClicked, along with the stored activity and the
 * clicked view.
 */
package com.tornevel.subtimer.ui

import android.view.View

class LicenseActivityExternalSyntheticLambda1(val activity: LicenseActivity) : View.OnClickListener {
    public override fun onClick(view: View) {
        LicenseActivity.onOptionTwoClicked(activity, view)
    }
}
