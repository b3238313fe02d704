/*
 * Forwards every click on the overlay to the controller's handleOverlayClick and keeps no state of
 * its own.
 */
package com.tornevel.subtimer.ui

import android.view.View

/**
 * 悬浮窗点击监听，交给控制器处理。
 */
class OverlayControllerClickListener(
    private val controller: OverlayController
) : View.OnClickListener {
    override fun onClick(view: View) {
        controller.handleOverlayClick(view)
    }
}
