package com.tornevel.subtimer.ui

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.tornevel.subtimer.R
import com.tornevel.subtimer.capture.CaptureService
import com.tornevel.subtimer.state.Clock
import com.tornevel.subtimer.state.MonotonicClock
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/** 悬浮窗参数：左上角定位，不抢焦点。 */
internal fun overlayParams(width: Int, height: Int) = WindowManager.LayoutParams(
    width, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT,
).apply { gravity = Gravity.TOP or Gravity.START }

/** 选项行的点击：把下标交给选项回调。 */
internal fun ((Int) -> Unit).handleOptionClick(index: Int, view: View) = invoke(index)

/**
 * 冷却计时悬浮窗：就绪时显示「就绪」，冷却中显示剩余秒数；拖动移动，点击开关设置面板。
 */
class OverlayController(private val service: CaptureService, private val clock: Clock = MonotonicClock()) {
    val context: Context = service
    var onFontStyleChanged: (() -> Unit)? = null
    var isSettingsOpen = false
        private set

    private val wm = context.getSystemService(WindowManager::class.java)!!
    private val handler = Handler(Looper.getMainLooper())
    private val timerParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        .apply { x = UiKit.dp(context, 16); y = UiKit.dp(context, 120) }
    internal var timer: TextView? = null
        private set
    internal var panel: LinearLayout? = null
        private set
    internal var align: ChakraAlignOverlay? = null
        private set
    private var cooldownEndMs: Long? = null
    private val tick = Runnable { render() }

    fun show() {
        val view = TextView(context).apply {
            val pad = UiKit.dp(context, 10)
            setPadding(pad, pad / 2, pad, pad / 2)
            setOnTouchListener(
                OverlayControllerDragTouchListener(this@OverlayController, Ref.FloatRef(), Ref.FloatRef(), Ref.IntRef(), Ref.IntRef(), Ref.BooleanRef()),
            )
            setOnClickListener(OverlayControllerClickListener(this@OverlayController))
        }
        timer = view
        wm.addView(view, timerParams)
        applyFontStyle()
        render()
    }

    fun hide() {
        handler.removeCallbacks(tick)
        align?.close()
        closeSettings()
        timer?.let { wm.removeView(it) }
        timer = null
    }

    /** 被监视一侧的查克拉减少：冷却重新开始。 */
    fun startCooldown() {
        cooldownEndMs = clock.nowMs() + COOLDOWN_MS
        render()
    }

    /** 回合结束：清掉冷却。 */
    fun resetCooldown() {
        cooldownEndMs = null
        render()
    }

    private fun render() {
        handler.removeCallbacks(tick)
        val view = timer ?: return
        val remain = (cooldownEndMs ?: 0L) - clock.nowMs()
        val cooling = cooldownEndMs != null && remain > 0
        if (!cooling) cooldownEndMs = null
        view.text = if (cooling) RemainFormat.of(remain) else READY_TEXT
        view.setTextColor(if (cooling) TimerColor.of(remain) else TimerColor.IDLE)
        view.textSize = UiPrefs.overlayStyle(context).textSp
        val bg = context.getColor(if (cooling) R.color.overlay_bg_cooldown else R.color.overlay_bg_ready)
        view.background = UiKit.bg(withAlpha(bg, UiPrefs.overlayAlpha(context)), UiKit.dp(context, 10))
        if (cooling) handler.postDelayed(tick, TICK_MS)
    }

    fun applyFontStyle() {
        timer?.typeface = UiPrefs.fontStyle(context).typeface
    }

    fun applyDeferredVisibility(visible: Boolean) {
        timer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun handleDragTouch(
        downX: Ref.FloatRef, downY: Ref.FloatRef, startX: Ref.IntRef, startY: Ref.IntRef,
        dragged: Ref.BooleanRef, view: View, event: MotionEvent,
    ): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX.element = event.rawX
                downY.element = event.rawY
                startX.element = timerParams.x
                startY.element = timerParams.y
                dragged.element = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX.element
                val dy = event.rawY - downY.element
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (dragged.element || abs(dx) > slop || abs(dy) > slop) {
                    dragged.element = true
                    timerParams.x = startX.element + dx.toInt()
                    timerParams.y = startY.element + dy.toInt()
                    wm.updateViewLayout(view, timerParams)
                }
            }
            // A press that never moved past the slop is a click; a drag is not.
            MotionEvent.ACTION_UP -> if (!dragged.element) view.performClick()
        }
        return true
    }

    fun handleOverlayClick(view: View) {
        if (isSettingsOpen) closeSettings() else {
            isSettingsOpen = true
            rebuildSettingsPanel()
        }
    }

    fun rebuildSettingsPanel() {
        panel?.let { wm.removeView(it) }
        val ctx = context
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            val pad = UiKit.dp(ctx, 12)
            setPadding(pad, pad, pad, pad)
            background = UiKit.bg(withAlpha(Palette.DARK.card, UiPrefs.PANEL_ALPHA), pad)
        }
        root.addView(sectionTitle("字体"))
        val fonts = FontStyle.entries
        val font = UiPrefs.fontStyle(ctx)
        fonts.forEachIndexed { i, f ->
            root.addView(button(f.label, f == font).apply {
                setOnClickListener(OverlayControllerOptionClickListener(FontRowListener(fonts, this@OverlayController), i))
            })
        }
        root.addView(sectionTitle("样式"))
        val styles = LinearLayout(ctx)
        val current = UiPrefs.overlayStyle(ctx)
        OverlayStyle.entries.forEach { style ->
            styles.addView(button(style.label, style == current).apply {
                setOnClickListener {
                    UiPrefs.saveOverlayStyle(ctx, style)
                    render()
                    rebuildSettingsPanel()
                }
            })
        }
        root.addView(styles)
        root.addView(sectionTitle("透明度"))
        root.addView(SeekBar(ctx).apply {
            max = 100
            progress = UiPrefs.overlayAlpha(ctx)
            setOnSeekBarChangeListener(SliderChangeListener { percent, _ ->
                UiPrefs.saveOverlayAlpha(ctx, percent)
                render()
            })
        })
        root.addView(button("校准识别区", false).apply { setOnClickListener { openCalibration() } })
        val params = overlayParams(UiKit.dp(ctx, 240), WindowManager.LayoutParams.WRAP_CONTENT)
        params.x = timerParams.x
        params.y = timerParams.y + (timer?.height ?: 0) + UiKit.dp(ctx, 8)
        panel = root
        wm.addView(root, params)
    }

    private fun closeSettings() {
        panel?.let { wm.removeView(it) }
        panel = null
        isSettingsOpen = false
    }

    private fun openCalibration() {
        closeSettings()
        handler.post(OverlayControllerVisibilityRunnable(this, false))
        align = ChakraAlignOverlay(service, this).also { it.show() }
    }

    /** 校准窗关闭后重新显示计时。 */
    internal fun onCalibrationClosed() {
        align = null
        handler.post(OverlayControllerVisibilityRunnable(this, true))
    }

    private fun sectionTitle(text: String) = TextView(context).apply {
        this.text = text
        setTextColor(UiKit.TEXT_2)
    }

    private fun button(text: String, active: Boolean) = Button(context).apply {
        this.text = text
        applySeg(active)
    }

    companion object {
        /** 一次冷却的时长。 */
        const val COOLDOWN_MS = 15_000L
        private const val TICK_MS = 100L
        private const val READY_TEXT = "就绪"
    }
}
