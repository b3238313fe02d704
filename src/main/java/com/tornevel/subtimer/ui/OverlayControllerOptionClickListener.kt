/*
 * On click, calls the handleOptionClick extension on the stored callback, passing this listener's
 * fixed index and the clicked view.
 */
package com.tornevel.subtimer.ui

import android.view.View

/**
 * 选项点击监听，携带回调与选项下标。
 */
class OverlayControllerOptionClickListener(
    private val onSelect: (Int) -> Unit,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        onSelect.handleOptionClick(index, view)
    }
}
