/*
 * Forwards each touch to the controller's handleDragTouch with five mutable Ref holders, which
 * keep gesture state between events.
 */
package com.tornevel.subtimer.ui

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * 悬浮窗拖动的触摸监听，交给控制器处理。
 */
class OverlayControllerDragTouchListener(
    private val controller: OverlayController,
    private val downX: Ref.FloatRef,
    private val downY: Ref.FloatRef,
    private val startX: Ref.IntRef,
    private val startY: Ref.IntRef,
    private val dragged: Ref.BooleanRef
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The returned Boolean tells Android whether the touch was consumed.
        return controller.handleDragTouch(downX, downY, startX, startY, dragged, view, event)
    }
}
