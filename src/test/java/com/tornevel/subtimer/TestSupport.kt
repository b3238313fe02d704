package com.tornevel.subtimer

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tornevel.subtimer.core.ConfigRepository
import com.tornevel.subtimer.license.LicenseGrant
import com.tornevel.subtimer.license.LicenseStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

val app: Context get() = RuntimeEnvironment.getApplication()

/** Launches the launcher activity as Android does and follows a redirect that finishes it. */
fun launchApp(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    var activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    val next = shadowOf(activity).nextStartedActivity
    if (activity.isFinishing && next != null) {
        @Suppress("UNCHECKED_CAST")
        activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }
    return activity
}

/** [view] and every view under it. */
fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** Every text (and hint) shown under [view], in layout order. */
fun textsOf(view: View): List<String> =
    views(view).filterIsInstance<TextView>().mapNotNull { it.text?.toString()?.takeIf(String::isNotEmpty) ?: it.hint?.toString() }

/** Hands [view] one touch event at ([x], [y]). */
fun touch(view: View, action: Int, x: Float, y: Float) {
    view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
}

/** A grant for this device, as an activation would save it. */
fun saveGrant(days: Long = 30) {
    val now = System.currentTimeMillis()
    LicenseStore.save(app, LicenseGrant("TEST", LicenseStore.machineId(app), now, now + days * 86_400_000L))
}

/** Runs the main looper until [done] holds (DataStore writes resume on Main). */
fun idleUntil(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

fun snapshot() = runBlocking(Dispatchers.IO) { ConfigRepository.readSnapshot(app) }

fun resetStore() = runBlocking(Dispatchers.IO) { ConfigRepository.resetToDefaults(app) }

/** An RGBA_8888 Image of [argb] pixels, as an ImageReader would hand it over. */
class TestImage(private val w: Int, private val h: Int, argb: IntArray) : Image() {
    private val bytes = ByteBuffer.allocate(w * h * 4).apply {
        argb.forEach { put((it shr 16).toByte()); put((it shr 8).toByte()); put(it.toByte()); put(-1) }
        rewind()
    }
    override fun getFormat() = 1
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
        override fun getRowStride() = w * 4
        override fun getPixelStride() = 4
        override fun getBuffer(): ByteBuffer = bytes
    })
    override fun close() {}
}

/** A [w]×[h] canvas of ARGB ints to draw frames on. */
class Canvas(val w: Int, val h: Int, background: Int) {
    val pixels = IntArray(w * h) { background }
    fun fill(r: Rect, color: Int) {
        for (y in r.top until r.bottom) for (x in r.left until r.right) pixels[y * w + x] = color
    }
    fun image() = TestImage(w, h, pixels)

    /** Four 20 px chakra slots from ([left], [top]), 10 px high, in [colors]. */
    fun slots(left: Int, top: Int, colors: List<Int>) = apply {
        colors.forEachIndexed { i, c -> fill(Rect(left + 20 * i + 2, top + 1, left + 20 * i + 18, top + 9), c) }
    }
}

const val BG = 0xFF101418.toInt()
const val LIT = 0xFF50B4FF.toInt()
const val ORANGE = 0xFFFF8C00.toInt()
const val DARK = 0xFF282830.toInt()
