/*
 * When run later, it applies a visibility value fixed at construction through the controller's
 * applyDeferredVisibility.
 */
package com.tornevel.subtimer.ui

/**
 * 携带显隐状态、回调控制器的 Runnable。
 */
class OverlayControllerVisibilityRunnable(
    private val controller: OverlayController,
    private val visible: Boolean
) : Runnable {
    override fun run() {
        controller.applyDeferredVisibility(visible)
    }
}
