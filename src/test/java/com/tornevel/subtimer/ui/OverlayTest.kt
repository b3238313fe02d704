/*
 * Tests the floating timer overlay on its own, using an OverlayController built on a created
 * CaptureService and a FakeClock. The overlay is shown when the test class is built and hidden
 * after each test. The countdown reads the fake clock, but the text only redraws when the main
 * looper runs, so each check advances the clock and then idles. Touches, panel buttons and the
 * alpha slider are driven by direct events, and choices are read back from UiPrefs.
 */
package com.tornevel.subtimer.ui

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import android.widget.SeekBar
import com.tornevel.subtimer.app
import com.tornevel.subtimer.capture.CaptureService
import com.tornevel.subtimer.state.FakeClock
import com.tornevel.subtimer.touch
import com.tornevel.subtimer.views
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSeekBar
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OverlayTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own service, clock and
     * shown overlay.
     */
    private val service = Robolectric.buildService(CaptureService::class.java, Intent()).create().get()
    private val clock = FakeClock(1_000L)
    private val overlay = OverlayController(service, clock).also { it.show() }
    private val timer = overlay.timer!!

    @After
    fun hide() = overlay.hide()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun cooldownCountsDownInItsColourAndReturnsToReady() {
        assertEquals("就绪", timer.text.toString())
        overlay.startCooldown()
        // Right after start the text reads 14.7, in the colour TimerColor.of(15_000) gives.
        assertEquals("14.7", timer.text.toString())
        assertEquals(TimerColor.of(15_000), timer.currentTextColor)
        clock.advance(5_000)
        idle(100)
        // After 5 000 ms and an idle the text is 10.0 in the 10-second colour. Ten more seconds
        // pass zero and bring back 就绪 in the idle colour.
        assertEquals("10.0", timer.text.toString())
        assertEquals(TimerColor.of(10_000), timer.currentTextColor)
        clock.advance(10_000)
        idle(100)
        assertEquals("就绪", timer.text.toString())
        assertEquals(TimerColor.IDLE, timer.currentTextColor)
        overlay.startCooldown()
        // Reset ends a running countdown at once, with no idling needed.
        overlay.resetCooldown()
        assertEquals("就绪", timer.text.toString())
    }

    @Test
    fun dragMovesTheWindowWithoutAClickAndATapOpensTheSettings() {
        val params = timer.layoutParams as android.view.WindowManager.LayoutParams
        val x = params.x
        touch(timer, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(timer, MotionEvent.ACTION_MOVE, 90f, 60f)
        touch(timer, MotionEvent.ACTION_UP, 90f, 60f)
        // An 80-pixel horizontal drag moves the window's x by 80 and does not count as a click,
        // while a down and up at one point opens settings.
        assertEquals(x + 80, params.x)
        assertFalse(overlay.isSettingsOpen)
        touch(timer, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(timer, MotionEvent.ACTION_UP, 10f, 10f)
        assertTrue(overlay.isSettingsOpen)
    }

    @Test
    fun settingsPanelSavesAndAppliesFontStyleAndAlpha() {
        timer.performClick()
        val mono = buttons().first { it.text == FontStyle.MONO.label }
        mono.performClick()
        assertEquals(FontStyle.MONO, UiPrefs.fontStyle(app))
        // Each choice is saved in UiPrefs and applied to the timer right away.
        assertEquals(FontStyle.MONO.typeface, timer.typeface)
        buttons().first { it.text == OverlayStyle.LARGE.label }.performClick()
        assertEquals(OverlayStyle.LARGE, UiPrefs.overlayStyle(app))
        val background = timer.background
        val bar = views(overlay.panel!!).filterIsInstance<SeekBar>().single()
        // Calls the listener directly with fromUser true, as a drag would; progress 30 is stored
        // as alpha 30 and replaces the timer background.
        Shadow.extract<ShadowSeekBar>(bar).onSeekBarChangeListener.onProgressChanged(bar, 30, true)
        assertEquals(30, UiPrefs.overlayAlpha(app))
        assertNotEquals(background, timer.background)
    }

    /**
     * Finds the Buttons in the settings panel, which exists only after the timer is clicked.
     */
    private fun buttons() = views(overlay.panel!!).filterIsInstance<Button>()
}
