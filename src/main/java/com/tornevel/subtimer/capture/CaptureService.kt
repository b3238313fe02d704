/*
 * Mirrors the screen through MediaProjection into an ImageReader and handles frames on the main
 * thread, processing at most one frame per config.sampleMs. Each processed frame is cut into the
 * P1 and P2 boxes, and each box goes through ChakraRecognizer and then its own TemporalFilter. A
 * MatchGate gauge and a motion score feed the RoundTransitionDetector. A round end resets both
 * filters and the overlay's cooldown; otherwise a drop or dip on the watched side starts the
 * cooldown. Results go to a StateFlow held in the companion, which onDestroy resets.
 * onStartCommand loads the config and shows the overlay before startProjection registers the image
 * listener.
 */
package com.tornevel.subtimer.capture

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.WindowManager
import com.tornevel.subtimer.R
import com.tornevel.subtimer.core.ConfigRepository
import com.tornevel.subtimer.core.RecognitionConfig
import com.tornevel.subtimer.core.loadBlockingSnapshot
import com.tornevel.subtimer.recognition.ChakraRecognizer
import com.tornevel.subtimer.recognition.MatchGate
import com.tornevel.subtimer.recognition.PixelFrame
import com.tornevel.subtimer.recognition.RecognitionResult
import com.tornevel.subtimer.recognition.TemporalFilter
import com.tornevel.subtimer.state.Clock
import com.tornevel.subtimer.state.MonotonicClock
import com.tornevel.subtimer.state.RoundTransitionDetector
import com.tornevel.subtimer.ui.OverlayController
import com.tornevel.subtimer.ui.RoiBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.math.abs

/**
 * 前台服务：录屏帧 → 两侧 ROI 识别 → 时序滤波 → [runtimeState]；被监视一侧的查克拉减少时启动冷却计时。
 */
class CaptureService : Service() {

    /**
     * Published snapshot of the service. The chakra fields are the filters' stable counts and are
     * null while a filter has none. captureInfo holds one line per side that failed or is
     * unstable, or the projection error.
     */
    data class RuntimeState(
        val running: Boolean = false,
        val p1Chakra: Int? = null,
        val p2Chakra: Int? = null,
        val captureInfo: String = "",
        val roundDiag: String = "",
    )

    /**
     * Main-thread scope that applyWatchedSide launches into. It is cancelled in onDestroy;
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Read only by handleImage to throttle sampling; because it is a var, another Clock can be put
     * in its place.
     */
    internal var clock: Clock = MonotonicClock()
    /**
     * Changed only through applyConfig, so that filters are always rebuilt with the config they
     * read.
     */
    internal var config = RecognitionConfig()
        private set
    /**
     * Proportional boxes, converted to pixels again on every processed frame; updateRoiBoxes and
     * the calibration overlay replace them.
     */
    internal var p1Box = ConfigRepository.DEFAULT_P1
    internal var p2Box = ConfigRepository.DEFAULT_P2
    internal var watchedSide = RecognitionConfig.Side.P1
    internal var overlay: OverlayController? = null
        private set
    private val mainHandler = Handler(Looper.getMainLooper())
    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    private var reader: ImageReader? = null
    /**
     * Index 0 is P1 and index 1 is P2, matching Side.ordinal in processImage.
     */
    private var filters = List(2) { TemporalFilter(config) }
    private val detector = RoundTransitionDetector()
    /**
     * Starts at 0, so the first frame whose clock reading is not negative is processed.
     */
    private var nextSampleMs = 0L
    /**
     * Per-side pixel buffers reused across frames; they start empty and only grow.
     */
    private val buffers = arrayOf(IntArray(0), IntArray(0))
    /**
     * Copy of each side's last ROI pixels for motionOf; null before a side's first frame.
     */
    private val previous = arrayOfNulls<IntArray>(2)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Sent by the notification's stop button. stopSelf leads to onDestroy, which releases the
        // capture.
        if (intent?.action == ACTION_STOP) {
            stopSelf()
            return START_NOT_STICKY
        }
        // A repeated start while running is ignored, so a second projection and overlay are never
        // created.
        if (state.value.running) return START_NOT_STICKY
        // Called before startProjection, because recent Android versions only hand out a media
        // projection to a service already in the foreground with this type.
        startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        // Blocks the main thread until the stored snapshot is read on IO, so config, boxes and
        // side are set before any frame can arrive.
        val snapshot = runBlocking(Dispatchers.IO) { loadBlockingSnapshot(this@CaptureService) }
        applyConfig(snapshot.config)
        p1Box = snapshot.p1
        p2Box = snapshot.p2
        watchedSide = snapshot.watchedSide
        // Set before the projection is requested, so a failed request leaves the state running
        // with the error text in captureInfo.
        state.value = RuntimeState(running = true)
        overlay = OverlayController(this).also { it.show() }
        startProjection(intent)
        return START_NOT_STICKY
    }

    private fun startProjection(intent: Intent?) {
        // The result code and data Intent come from the screen-capture permission result passed in
        // the start Intent; without data, mp is null.
        val data = intent?.getParcelableExtra<Intent>(EXTRA_DATA)
        val manager = getSystemService(MediaProjectionManager::class.java)!!
        val mp = data?.let { manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), it) }
        if (mp == null) {
            state.value = state.value.copy(captureInfo = "无法获取屏幕录制，识别未启动")
            return
        }
        projection = mp
        // When the system ends the projection, the whole service stops.
        mp.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() = stopSelf()
        }, mainHandler)
        // Real size includes the system bars, so the proportional boxes map onto the full screen.
        val size = Point().also { getSystemService(WindowManager::class.java)!!.defaultDisplay.getRealSize(it) }
        // Two buffered images; handleImage takes only the latest and closes every image, so older
        // frames are dropped rather than queued.
        val r = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2)
        r.setOnImageAvailableListener(CaptureServiceImageListener(this), mainHandler)
        reader = r
        display = mp.createVirtualDisplay(
            "SubTimer", size.x, size.y, resources.displayMetrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, r.surface, null, null,
        )
    }

    private fun buildNotification(): Notification {
        // Built on every start; creating a channel with an existing ID updates it and does not add
        // a duplicate.
        val channel = NotificationChannel(CHANNEL_ID, getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_LOW)
        channel.description = getString(R.string.notif_channel_desc)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        val stop = PendingIntent.getService(
            this, 0, Intent(this, CaptureService::class.java).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE,
        )
        val icon = Icon.createWithResource(this, R.mipmap.ic_launcher)
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_text))
            .setOngoing(true)
            .addAction(Notification.Action.Builder(icon, getString(R.string.notif_action_stop), stop).build())
            .build()
    }

    /**
     * Releases the display before closing the reader whose surface it feeds. It then stops the
     * projection, removes the overlay, and puts the default, not-running state back into the
     * shared flow.
     */
    override fun onDestroy() {
        display?.release()
        reader?.close()
        projection?.stop()
        overlay?.hide()
        scope.cancel()
        state.value = RuntimeState()
        super.onDestroy()
    }

    /** 换用新参数；滤波器随之重建。 */
    internal fun applyConfig(newConfig: RecognitionConfig) {
        // New filters start without history, so both stable counts restart after any parameter
        // change.
        config = newConfig
        filters = List(2) { TemporalFilter(newConfig) }
    }

    /** 一帧的完整识别流程（[handleImage] 取到图像并通过采样间隔后调用）。 */
    internal fun processImage(image: Image) {
        val results = ArrayList<RecognitionResult>(2)
        val gauges = ArrayList<MatchGate.Gauge>(2)
        var motion = 0.0
        listOf(p1Box, p2Box).forEachIndexed { i, box ->
            val roi = box.toRect(image.width, image.height)
            val size = ImageToPixelFrame.requiredArraySize(roi)
            if (buffers[i].size < size) buffers[i] = IntArray(size)
            val frame = ImageToPixelFrame.convert(image, roi, buffers[i])
            // The context frame holds the ROI and as many rows above it.
            val context = Rect(roi.left, maxOf(0, roi.top - roi.height()), roi.right, roi.bottom)
            // Passes the ROI's rows relative to the context. With ROI rows 300..400, the context
            // starts at 200 and the gauge gets 100..200. Near the top edge the context is clamped
            // to row 0, so fewer extra rows are given.
            gauges += MatchGate.gauge(ImageToPixelFrame.convert(image, context), roi.top - context.top, roi.bottom - context.top)
            results += ChakraRecognizer.recognize(frame, config)
            // The frame's motion is the larger of the two sides' scores.
            motion = maxOf(motion, motionOf(previous[i], frame, size))
            // Copied because buffers[i] is overwritten by the next frame.
            previous[i] = frame.pixels.copyOf(size)
        }
        // A failed recognition becomes a null count for its filter.
        val counts = results.map { (it as? RecognitionResult.Ok)?.count }
        // Stable counts from before this frame, used to spot a drop.
        val before = filters.map { it.stableCount }
        val outputs = filters.zip(counts) { filter, count -> filter.accept(count) }
        // A side with no count enters the gate as 0.
        val gateOpen = MatchGate.gateOpenWithCounts(gauges[0], gauges[1], counts[0] ?: 0, counts[1] ?: 0, config)
        if (detector.update(gateOpen, motion)) {
            // A round ended: start both sides and the timer afresh.
            filters.forEach { it.reset() }
            overlay?.resetCooldown()
        } else {
            val side = watchedSide.ordinal
            val out = outputs[side]
            // Example: stable 4 before, 3 after with changed set, so this is a drop. A null new
            // stable count counts as 0, so it also drops from any earlier value. A reported
            // dipCount starts the cooldown on its own.
            val dropped = out.changed && before[side] != null && (out.stableCount ?: 0) < before[side]!!
            if (dropped || out.dipCount != null) overlay?.startCooldown()
        }
        val info = results.mapIndexedNotNull { i, r ->
            when {
                r is RecognitionResult.Failed -> "P${i + 1}: ${r.reason}"
                outputs[i].unstable -> "P${i + 1}: 识别不稳定"
                else -> null
            }
        }.joinToString("\n")
        // Shows the detector's static-closed streak against the frames it needs, plus a marker
        // once it has latched.
        val diag = "回合检测 ${detector.staticClosedStreak}/${detector.neededFrames}" + if (detector.isLatched) " 已触发" else ""
        state.value = state.value.copy(
            p1Chakra = filters[0].stableCount, p2Chakra = filters[1].stableCount, captureInfo = info, roundDiag = diag,
        )
    }

    /** 与上一帧同一 ROI 的平均亮度变化（0..1）；没有可比的上一帧时记为 1（视为在动）。 */
    private fun motionOf(last: IntArray?, frame: PixelFrame, size: Int): Double {
        // A missing previous frame, a resized ROI or an empty ROI scores 1.0, so the frame counts
        // as moving. Otherwise the score is the mean absolute luma difference per pixel; for
        // example, a 4-pixel ROI with diffs 0.1, 0, 0, 0.3 gives 0.1.
        if (last == null || last.size != size || size == 0) return 1.0
        var sum = 0.0
        for (k in 0 until size) sum += abs(PixelFrame.luma(frame.pixels[k]) - PixelFrame.luma(last[k]))
        return sum / size
    }

    companion object {
        const val EXTRA_RESULT_CODE = "result_code"
        const val EXTRA_DATA = "data"
        const val ACTION_STOP = "com.tornevel.subtimer.STOP"
        private const val CHANNEL_ID = "capture"
        private const val NOTIFICATION_ID = 1

        private val state = MutableStateFlow(RuntimeState())
        val runtimeState: StateFlow<RuntimeState> = state

        /** 每帧回调：每 sampleMs 至多处理一帧；图像总会关闭。 */
        fun handleImage(service: CaptureService, reader: ImageReader) {
            // acquireLatestImage drops older queued images; with none ready the callback does
            // nothing.
            val image = reader.acquireLatestImage() ?: return
            try {
                val now = service.clock.nowMs()
                // Example with sampleMs 100: a frame at 1000 ms is processed and nextSampleMs
                // becomes 1100, so a frame at 1050 ms is skipped but its image is still closed.
                if (now >= service.nextSampleMs) {
                    service.nextSampleMs = now + service.config.sampleMs
                    service.processImage(image)
                }
            } finally {
                // Closing in finally frees one of the reader's two slots even when processImage
                // throws.
                image.close()
            }
        }

        fun updateRoiBoxes(p1: RoiBox, p2: RoiBox, service: CaptureService) {
            service.p1Box = p1
            service.p2Box = p2
        }

        fun applyWatchedSide(service: CaptureService, side: RecognitionConfig.Side) {
            service.watchedSide = side
            // The side takes effect for the next frame at once; the rest of the switch runs later
            // on the main scope.
            service.scope.launch { CaptureServiceApplyWatchedSide(service, side).run() }
        }

        /** 比例框 → 图像内的像素框（至少 1×1）。 */
        private fun RoiBox.toRect(w: Int, h: Int): Rect {
            // Each edge is clamped into the image, and right and bottom are kept at least one
            // pixel past left and top. Example: w 1000 with left and right both 0.5 gives columns
            // 500 to 501.
            val l = (left * w).toInt().coerceIn(0, w - 1)
            val t = (top * h).toInt().coerceIn(0, h - 1)
            return Rect(l, t, (right * w).toInt().coerceIn(l + 1, w), (bottom * h).toInt().coerceIn(t + 1, h))
        }
    }
}
