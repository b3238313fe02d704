package com.tornevel.subtimer.capture

import android.content.Intent
import android.graphics.Rect
import com.tornevel.subtimer.BG
import com.tornevel.subtimer.Canvas
import com.tornevel.subtimer.DARK
import com.tornevel.subtimer.LIT
import com.tornevel.subtimer.resetStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PipelineTest {
    // 400x200 screen: the default boxes are x 24..104 (P1) and 296..376 (P2), y 20..30.
    private fun screen(p1: List<Int>, p2: List<Int>) = Canvas(400, 200, BG).slots(24, 20, p1).slots(296, 20, p2)

    @Test
    fun framesGiveStableCountsAndADropOnTheWatchedSideStartsTheCooldown() {
        resetStore()
        val controller = Robolectric.buildService(CaptureService::class.java, Intent()).create().startCommand(0, 1)
        val service = controller.get()
        val timer = service.overlay!!.timer!!
        repeat(4) { service.processImage(screen(List(4) { LIT }, List(4) { LIT }).image()) }
        assertEquals(CaptureService.RuntimeState(true, 4, 4, "", "回合检测 0/10"), CaptureService.runtimeState.value)
        assertEquals("就绪", timer.text.toString())

        repeat(4) { service.processImage(screen(listOf(LIT, LIT, LIT, DARK), List(4) { LIT }).image()) }
        assertEquals(3, CaptureService.runtimeState.value.p1Chakra)
        assertEquals("14.7", timer.text.toString())

        val washed = screen(List(4) { LIT }, List(4) { LIT }).apply { fill(Rect(24, 20, 104, 30), 0xFFFAFAFA.toInt()) }
        service.processImage(washed.image())
        assertTrue(CaptureService.runtimeState.value.captureInfo.startsWith("P1: 画面被特效遮蔽"))
        controller.destroy()
    }
}
