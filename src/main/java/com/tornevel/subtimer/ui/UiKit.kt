package com.tornevel.subtimer.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.widget.Button

/** 悬浮界面的配色（取自 [Palette.DARK]）与小工具。 */
object UiKit {
    val TEXT = Palette.DARK.text
    val TEXT_2 = Palette.DARK.text2
    val ACCENT = Palette.DARK.accent
    val ON_ACCENT = Palette.DARK.onAccent
    val CTRL = Palette.DARK.ctrl
    val DANGER = Palette.DARK.danger

    /** 纯色圆角背景。 */
    fun bg(color: Int, radius: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius.toFloat()
    }

    fun dp(ctx: Context, v: Int): Int = (v * ctx.resources.displayMetrics.density + 0.5f).toInt()
}

/** Segmented 按钮：选中时高亮背景、文字加粗 */
fun Button.applySeg(active: Boolean) {
    // Each call sets background, color and typeface, so toggling back restores the inactive look.
    background = UiKit.bg(if (active) UiKit.ACCENT else UiKit.CTRL, UiKit.dp(context, 8))
    setTextColor(if (active) UiKit.ON_ACCENT else UiKit.TEXT_2)
    typeface = if (active) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
}
