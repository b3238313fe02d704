/*
 * Passes panel touches, with the held window params and overlay, to
 * ChakraAlignOverlay.onPanelTouch.
 */
package com.tornevel.subtimer.ui

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class ChakraAlignOverlayPanelTouchListener(val params: WindowManager.LayoutParams, val overlay: ChakraAlignOverlay) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The returned Boolean tells Android whether this touch event was consumed.
        return ChakraAlignOverlay.onPanelTouch(params, overlay, view, event)
    }
}
