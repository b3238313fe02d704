package com.tornevel.subtimer.ui

import android.text.Editable
import android.text.TextWatcher

// Keeps the entered text in upper case.
class LicenseActivityOnCreate2 : TextWatcher {
    // Set while this watcher edits the text itself, so it ignores its own change.
    private var selfChange = false
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
    public override fun afterTextChanged(editable: Editable?) {
        if (editable == null || selfChange) return
        // Raised before replace, which notifies watchers again, including this one, within the
        // call.
        selfChange = true
        val upperCase = editable.toString().uppercase()
        // Edits only when case differs, so upper-case text is left untouched.
        if (upperCase != editable.toString()) {
            editable.replace(0, editable.length, upperCase)
        }
        selfChange = false
    }
}
