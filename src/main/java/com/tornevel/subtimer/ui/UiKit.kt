package com.tornevel.subtimer.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable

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
