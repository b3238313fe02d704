/*
 * Drives the calibration screen inside a started CaptureService under Robolectric. It opens the
 * screen from the overlay's settings panel, drags and saves the P1 box, picks the watched side,
 * steps a threshold and restores defaults. Buttons are found by their visible label, so renaming a
 * label breaks this test. Each check waits with idleUntil for the store, then compares the
 * service's own copy.
 */
package com.tornevel.subtimer.ui

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.tornevel.subtimer.capture.CaptureService
import com.tornevel.subtimer.core.ConfigRepository
import com.tornevel.subtimer.core.RecognitionConfig
import com.tornevel.subtimer.idleUntil
import com.tornevel.subtimer.resetStore
import com.tornevel.subtimer.snapshot
import com.tornevel.subtimer.touch
import com.tornevel.subtimer.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalibrationTest {
    /**
     * Clicks the first Button under root whose text equals label; first() throws if none matches.
     */
    private fun click(root: View, label: String) = views(root).filterIsInstance<Button>().first { it.text == label }.performClick()

    @Test
    fun calibrationMovesAndSavesABoxPicksASideTunesAndResets() {
        resetStore()
        // An empty Intent with startId 1 is expected to give the service an overlay, which the
        // next line asserts.
        val controller = Robolectric.buildService(CaptureService::class.java, Intent()).create().startCommand(0, 1)
        val service = controller.get()
        val overlay = service.overlay!!
        overlay.timer!!.performClick()
        click(overlay.panel!!, "校准识别区")
        val align = overlay.align!!
        shadowOf(Looper.getMainLooper()).idle()
        // While aligning, the floating timer is hidden; closing the screen brings it back.
        assertEquals(View.GONE, overlay.timer!!.visibility)
        val dots = align.dots
        // The dots view must be sized after the looper idles, or its boxes have no screen
        // coordinates to drag from.
        assertTrue(dots.sized)

        // Drag the P1 box right by a tenth of the screen, then save.
        val box = dots.boxes[0]
        val (x, y) = box.centerX() to box.centerY()
        touch(dots, MotionEvent.ACTION_DOWN, x, y)
        touch(dots, MotionEvent.ACTION_MOVE, x + dots.width / 10f, y)
        touch(dots, MotionEvent.ACTION_UP, x + dots.width / 10f, y)
        click(align.panel, "保存")
        // A drag of width / 10 pixels should move the saved left edge by 0.1 of the width, so
        // DEFAULT_P1.left + 0.1, within 0.01.
        val moved = ConfigRepository.DEFAULT_P1.left + 0.1f
        idleUntil { service.p1Box.left > moved - 0.01f }
        assertEquals(moved, snapshot().p1.left, 0.01f)

        click(align.panel, "监视 P2")
        idleUntil { snapshot().watchedSide == RecognitionConfig.Side.P2 }
        assertEquals(RecognitionConfig.Side.P2, service.watchedSide)

        // The first slider row is the luma threshold: "+" steps it by one percent.
        click(align.panel, "+")
        // An exact float compare: one step from the default must land on 0.36f.
        idleUntil { snapshot().config.lumaThreshold == 0.36f }
        assertEquals(0.36f, service.config.lumaThreshold)

        click(align.panel, "恢复默认")
        // Reset expects the whole snapshot back at defaults, with calibrated false and side P1.
        idleUntil { snapshot() == ConfigRepository.Snapshot(RecognitionConfig(), ConfigRepository.DEFAULT_P1, ConfigRepository.DEFAULT_P2, false, RecognitionConfig.Side.P1) }
        assertEquals(ConfigRepository.DEFAULT_P1, service.p1Box)
        assertEquals(RecognitionConfig(), service.config)

        click(align.panel, "关闭")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(overlay.align)
        assertEquals(View.VISIBLE, overlay.timer!!.visibility)
        controller.destroy()
    }
}
