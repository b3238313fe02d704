/*
 * Serves as the (Int) -> Unit callback for font rows: it saves the chosen style, applies it, and
 * rebuilds the settings panel only while it is open.
 */
package com.tornevel.subtimer.ui

import android.util.Log

/**
 * 字体选项行的选择回调：保存并应用所选字体，必要时重建设置面板并通知变更。
 */
internal class FontRowListener(
    private val fontOptions: List<FontStyle>,
    private val controller: OverlayController
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // An out-of-range index throws here, before anything is saved.
        val style = fontOptions[index]
        UiPrefs.saveFontStyle(controller.context, style)
        controller.applyFontStyle()
        if (controller.isSettingsOpen) controller.rebuildSettingsPanel()
        runCatching { controller.onFontStyleChanged?.invoke() }
            .onFailure { error -> Log.w("OverlayController", "通知字体变更失败", error) }
    }
}
