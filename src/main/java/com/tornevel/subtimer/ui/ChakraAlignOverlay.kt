/*
 * A calibration overlay for a running CaptureService, made of two windows: a full-screen DotsView
 * for the boxes and a draggable panel. Slider changes go straight into service.applyConfig and are
 * also stored. Box drags stay inside DotsView until Save stores them through saveAlignRois and
 * then posts them to the service; Undo copies the service's boxes back. Layout listeners place the
 * boxes once the view has a size and keep the panel below them. close cancels the scope, removes
 * both windows and tells the controller.
 */
package com.tornevel.subtimer.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.tornevel.subtimer.R
import com.tornevel.subtimer.capture.CaptureService
import com.tornevel.subtimer.capture.CaptureServiceRoiRunnable
import com.tornevel.subtimer.capture.CaptureServiceSideRunnable
import com.tornevel.subtimer.capture.saveAlignRois
import com.tornevel.subtimer.core.ConfigRepository
import com.tornevel.subtimer.core.RecognitionConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * 校准悬浮层：全屏的 [DotsView] 画出并拖动 P1/P2 识别框，下方面板含实时读数、调参滑条与按钮。
 */
class ChakraAlignOverlay(private val service: CaptureService, private val controller: OverlayController) {
    private val ctx: Context = service
    private val wm = ctx.getSystemService(WindowManager::class.java)!!
    /**
     * Cancelled in close, which ends the runtimeState collection and any pending save.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val dotsParams = overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    private val panelParams = overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    internal val dots = DotsView(ctx)
    internal val panel = ScrollView(ctx)
    private val content = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
    private val tuning = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Filled P1 first, then P2, so the list index matches Side.ordinal in markSide.
     */
    private val sideButtons = ArrayList<Button>()
    /**
     * Entry i matches tuning child i*2 (its label) and child i*2+1 (its -/bar/+ row).
     */
    private val sliders = ArrayList<Pair<SeekBar, Tune>>()
    /**
     * Set by the first panel drag; after that placePanel no longer moves the panel.
     */
    private var panelMoved = false
    private var downY = 0f
    private var startY = 0

    /**
     * Null until buildPanel creates it.
     */
    var liveChakra: TextView? = null
        private set

    /** 一个可调参数：滑条位置与参数的互换。 */
    private class Tune(val label: String, val max: Int, val read: (RecognitionConfig) -> Int, val write: (RecognitionConfig, Int) -> RecognitionConfig)

    /**
     * Some writes clamp the value: sampleMs has a floor of 10, and confirmFrames and medianWindow
     * a floor of 1, though their sliders reach 0.
     */
    private val tunes = listOf(
        Tune("亮度阈值 %", 100, { pct(it.lumaThreshold) }) { c, v -> c.copy(lumaThreshold = v / 100f) },
        Tune("饱和度阈值 %", 100, { pct(it.satThreshold) }) { c, v -> c.copy(satThreshold = v / 100f) },
        Tune("全暗亮度 %", 100, { pct(it.quickZeroLuma) }) { c, v -> c.copy(quickZeroLuma = v / 100f) },
        Tune("核心亮度 %", 100, { pct(it.coreLumaThreshold) }) { c, v -> c.copy(coreLumaThreshold = v / 100f) },
        Tune("核心分位 %", 100, { pct(it.corePercentile) }) { c, v -> c.copy(corePercentile = v / 100f) },
        Tune("采样间隔 ms", 1000, { it.sampleMs.toInt() }) { c, v -> c.copy(sampleMs = v.coerceAtLeast(10).toLong()) },
        Tune("确认帧数", 10, { it.confirmFrames }) { c, v -> c.copy(confirmFrames = v.coerceAtLeast(1)) },
        Tune("中值窗口", 9, { it.medianWindow }) { c, v -> c.copy(medianWindow = v.coerceAtLeast(1)) },
    )

    fun show() {
        dots.setOnClickListener(OverlayClickListener(this))
        wm.addView(dots, dotsParams)
        dots.viewTreeObserver.addOnGlobalLayoutListener(ChakraAlignOverlayDotsLayoutListener(dots, this))
        buildPanel()
        wm.addView(panel, panelParams)
        panel.viewTreeObserver.addOnGlobalLayoutListener(ChakraAlignOverlayPanelLayoutListener(this))
        // Live readings follow the service's state while this scope lives.
        scope.launch { CaptureService.runtimeState.collect(LiveUpdateCollector(this@ChakraAlignOverlay)) }
    }

    private fun buildPanel() {
        val pad = UiKit.dp(ctx, 12)
        content.setPadding(pad, pad, pad, pad)
        content.background = UiKit.bg(withAlpha(Palette.DARK.card, UiPrefs.PANEL_ALPHA), pad)
        // The title text also works as the drag handle for the panel.
        content.addView(text("校准识别区（按住此处拖动面板）").apply {
            setOnTouchListener(ChakraAlignOverlayPanelTouchListener(panelParams, this@ChakraAlignOverlay))
        })
        liveChakra = text("").also { content.addView(it) }
        content.addView(row(
            button("监视 P1", ChakraAlignOverlayWatchP1ClickListener(this)).also { sideButtons += it },
            button("监视 P2", ChakraAlignOverlayWatchP2ClickListener(this)).also { sideButtons += it },
            button("参数", ChakraAlignOverlayTuningClickListener(this)),
        ))
        // Called after both side buttons exist so the current side is highlighted.
        markSide(service.watchedSide)
        tunes.forEach { tune ->
            val value = text("")
            val bar = SeekBar(ctx).apply { max = tune.max }
            // Shared by the slider's listener and both step buttons, so every path goes through
            // retune.
            val onChange: (Int, Int) -> Unit = { progress, _ -> retune(tune, progress, value) }
            bar.setOnSeekBarChangeListener(SliderChangeListener(onChange))
            bar.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            tuning.addView(value)
            tuning.addView(row(
                button("-", ChakraAlignOverlayStepClickListener(bar, -1, onChange)),
                bar,
                button("+", ChakraAlignOverlayStepClickListener(bar, 1, onChange)),
            ))
            sliders += bar to tune
        }
        // Runs after every slider is added, because it finds the labels by child index.
        showTuning()
        tuning.visibility = View.GONE
        content.addView(tuning)
        content.addView(row(
            button("保存", ChakraAlignOverlaySaveClickListener(this)),
            button("撤销", ChakraAlignOverlayUndoClickListener(this)),
            button("恢复默认", ChakraAlignOverlayResetClickListener(this)),
            button("关闭", ChakraAlignOverlayCloseClickListener(this)),
        ))
        panel.addView(content)
    }

    /** 滑条改了一项参数：流水线立即使用，并存入配置。 */
    private fun retune(tune: Tune, progress: Int, value: TextView) {
        // Starts from the service's current config so changes from other sliders are kept.
        val config = tune.write(service.config, progress)
        service.applyConfig(config)
        value.text = "${tune.label}: ${tune.read(config)}"
        // Both parameter groups are stored on every change, off the click path.
        scope.launch {
            ConfigRepository.saveThresholds(
                ctx, config.lumaThreshold, config.satThreshold, config.quickZeroLuma, config.coreLumaThreshold, config.corePercentile,
            )
            ConfigRepository.saveTiming(ctx, config.sampleMs, config.confirmFrames, config.medianWindow)
        }
    }

    private fun showTuning() {
        val config = service.config
        for ((i, pair) in sliders.withIndex()) {
            pair.first.progress = pair.second.read(config)
            (tuning.getChildAt(i * 2) as TextView).text = "${pair.second.label}: ${pair.second.read(config)}"
        }
    }

    private fun markSide(side: RecognitionConfig.Side) {
        sideButtons.forEachIndexed { i, b -> b.applySeg(i == side.ordinal) }
    }

    private fun save() {
        // Boxes are read before the coroutine starts, so later drags do not change what is saved.
        val p1 = dots.box(0)
        val p2 = dots.box(1)
        scope.launch {
            val saved = service.saveAlignRois(p1, p2)
            // The pipeline gets the new boxes only after storage succeeds, posted through the dots
            // view.
            if (saved) dots.post(CaptureServiceRoiRunnable(p1, p2, service))
            Toast.makeText(ctx, if (saved) "识别区已保存" else "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun pickSide(side: RecognitionConfig.Side) {
        // The button highlight changes at once; the service is updated by the posted runnable.
        dots.post(CaptureServiceSideRunnable(service, side))
        markSide(side)
    }

    private fun resetToDefaults() {
        // Stored defaults are reset in the background while everything in memory resets now. The
        // watched side is set directly, not through applyWatchedSide.
        scope.launch { ConfigRepository.resetToDefaults(ctx) }
        dots.setBoxes(ConfigRepository.DEFAULT_P1, ConfigRepository.DEFAULT_P2)
        CaptureService.updateRoiBoxes(ConfigRepository.DEFAULT_P1, ConfigRepository.DEFAULT_P2, service)
        service.applyConfig(RecognitionConfig())
        service.watchedSide = RecognitionConfig.Side.P1
        markSide(RecognitionConfig.Side.P1)
        showTuning()
    }

    /**
     * The scope is cancelled first so the collector stops before its views are removed.
     */
    fun close() {
        scope.cancel()
        wm.removeView(panel)
        wm.removeView(dots)
        controller.onCalibrationClosed()
    }

    /** 点在识别框以外的空白处：收起或展开面板，以便看清框下的画面。 */
    fun onOverlayClick(view: View) {
        panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** 面板放在识别框下方；用户拖过面板后不再自动摆放。 */
    private fun placePanel() {
        // Needs laid-out boxes, since their pixel bottoms decide the placement.
        if (panelMoved || !dots.sized) return
        val screenH = dots.height
        // The lower bottom edge of the two boxes, in dots-view pixels.
        val roiBottom = maxOf(dots.boxes[0].bottom, dots.boxes[1].bottom).toInt()
        val result = PanelPlacement.compute(
            screenH, content.height, roiBottom, UiKit.dp(ctx, 8), UiKit.dp(ctx, 48), UiKit.dp(ctx, 160),
        )
        val height = if (result.height == PanelPlacement.WRAP) WindowManager.LayoutParams.WRAP_CONTENT else result.height
        // This runs on every global layout pass, and updateViewLayout causes another pass, so it
        // only updates when y or height really changed.
        if (panelParams.y != result.y || panelParams.height != height) {
            panelParams.y = result.y
            panelParams.height = height
            wm.updateViewLayout(panel, panelParams)
        }
    }

    private fun text(value: String) = TextView(ctx).apply {
        text = value
        setTextColor(UiKit.TEXT)
    }

    private fun button(label: String, listener: View.OnClickListener) = Button(ctx).apply {
        text = label
        applySeg(false)
        setOnClickListener(listener)
    }

    private fun row(vararg views: View) = LinearLayout(ctx).apply { views.forEach { addView(it) } }

    /** 画出两个识别框；拖框内移动，拖右下角圆点改大小。 */
    class DotsView(context: Context) : View(context) {
        /**
         * Boxes in view pixels: P1 at index 0 and P2 at index 1.
         */
        internal val boxes = arrayOf(RectF(), RectF())
        var sized = false
            private set
        private val radius = UiKit.dp(context, 12).toFloat()
        private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = UiKit.dp(context, 2).toFloat()
            color = context.getColor(R.color.calib_frame)
        }
        private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(R.color.calib_frame_handle)
            textSize = radius * 1.5f
        }
        /**
         * -1 means the current gesture is not on a box.
         */
        private var active = -1
        private var resizing = false
        private var moved = false
        private var lastX = 0f
        private var lastY = 0f

        fun setBoxes(p1: RoiBox, p2: RoiBox) {
            // Turns proportions into pixels using the current size, so it needs a laid-out view.
            listOf(p1, p2).forEachIndexed { i, b -> boxes[i].set(b.left * width, b.top * height, b.right * width, b.bottom * height) }
            sized = true
            invalidate()
        }

        /** 第 [i] 个框，按视图宽高折成比例。 */
        fun box(i: Int) = boxes[i].let { RoiBox(it.left / width, it.right / width, it.top / height, it.bottom / height) }

        override fun onDraw(canvas: Canvas) {
            boxes.forEachIndexed { i, b ->
                canvas.drawRect(b, framePaint)
                canvas.drawCircle(b.right, b.bottom, radius, handlePaint)
                canvas.drawText("P${i + 1}", b.left, b.top - radius / 2, handlePaint)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Corner handles are checked first, within twice the drawn radius, so a handle
                    // wins over a box body. Where boxes overlap, the first one wins.
                    active = boxes.indexOfFirst { hypot(event.x - it.right, event.y - it.bottom) <= radius * 2 }
                    resizing = active >= 0
                    if (!resizing) active = boxes.indexOfFirst { it.contains(event.x, event.y) }
                    lastX = event.x
                    lastY = event.y
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> if (active >= 0) {
                    val b = boxes[active]
                    val dx = event.x - lastX
                    val dy = event.y - lastY
                    if (resizing) {
                        // Resizing keeps at least two radii of width and one radius of height.
                        b.right = maxOf(b.left + radius * 2, b.right + dx)
                        b.bottom = maxOf(b.top + radius, b.bottom + dy)
                    } else {
                        // Moving is not clamped, so a box can leave the view.
                        b.offset(dx, dy)
                    }
                    lastX = event.x
                    lastY = event.y
                    moved = true
                    invalidate()
                }
                // Only a tap that starts outside both boxes counts as a click, which toggles the
                // panel through onOverlayClick.
                MotionEvent.ACTION_UP -> if (active < 0 && !moved) performClick()
            }
            // Consumes every event so MOVE and UP keep arriving.
            return true
        }
    }

    companion object {
        /**
         * Example: 0.355 gives 35.5, which rounds to 36.
         */
        private fun pct(value: Float) = (value * 100).roundToInt()

        fun onSaveClick(overlay: ChakraAlignOverlay, view: View) = overlay.save()

        fun onWatchP1Click(overlay: ChakraAlignOverlay, view: View) = overlay.pickSide(RecognitionConfig.Side.P1)

        fun onWatchP2Click(overlay: ChakraAlignOverlay, view: View) = overlay.pickSide(RecognitionConfig.Side.P2)

        fun onResetClick(overlay: ChakraAlignOverlay, view: View) = overlay.resetToDefaults()

        fun onCloseClick(overlay: ChakraAlignOverlay, view: View) = overlay.close()

        /** 展开或收起调参滑条。 */
        fun onTuningClick(overlay: ChakraAlignOverlay, view: View) {
            overlay.tuning.visibility = if (overlay.tuning.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        /** 撤销未保存的拖动：框回到流水线正在用的位置。 */
        fun onUndoClick(overlay: ChakraAlignOverlay, view: View) = overlay.dots.setBoxes(overlay.service.p1Box, overlay.service.p2Box)

        /** -/+ 按钮：滑条走一步 [step]，并像用户拖动一样通知 [onChange]。 */
        fun onStepClick(bar: SeekBar, step: Int, onChange: (Int, Int) -> Unit, view: View) {
            // Clamped to the slider's range; onChange is called with 0 as its second argument.
            bar.progress = (bar.progress + step).coerceIn(0, bar.max)
            onChange(bar.progress, 0)
        }

        /** 拖动面板（只改纵向位置）。 */
        fun onPanelTouch(params: WindowManager.LayoutParams, overlay: ChakraAlignOverlay, view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    overlay.downY = event.rawY
                    overlay.startY = params.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Example: a finger that went down at rawY 500 with y 200 and now sits at 560
                    // gives y 260.
                    params.y = overlay.startY + (event.rawY - overlay.downY).toInt()
                    overlay.panelMoved = true
                    overlay.wm.updateViewLayout(overlay.panel, params)
                }
            }
            return true
        }

        fun onPanelLayout(overlay: ChakraAlignOverlay) = overlay.placePanel()

        /** 视图有了大小后，按流水线正在用的比例框放一次框。 */
        fun onDotsLayout(view: DotsView, overlay: ChakraAlignOverlay) {
            // Runs only once, because setBoxes sets sized to true.
            if (!view.sized && view.width > 0 && view.height > 0) view.setBoxes(overlay.service.p1Box, overlay.service.p2Box)
        }
    }
}
