package com.tornevel.subtimer.ui

import android.graphics.Typeface
import android.widget.Button

/** Segmented 按钮：选中时高亮背景、文字加粗 */
fun Button.applySeg(active: Boolean) {
    val ctx = context
    // Each call sets background, color and typeface, so toggling back restores the inactive look.
    background = UiKit.bg(if (active) UiKit.ACCENT else UiKit.CTRL, UiKit.dp(ctx, 8))
    setTextColor(if (active) UiKit.ON_ACCENT else UiKit.TEXT_2)
    typeface = if (active) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
}
