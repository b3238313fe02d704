/*
 * Keeps UI choices in one private SharedPreferences file, turning stored keys back into FontStyle
 * and OverlayStyle values and clamping overlay alpha on both read and write.
 */
package com.tornevel.subtimer.ui

import android.content.Context
import android.content.SharedPreferences

/**
 * 界面个性化偏好：字体样式、覆盖层样式与透明度。
 */
object UiPrefs {

    private const val PREF = "ui_prefs"
    private const val K_FONT_STYLE = "font_style"
    private const val K_OVERLAY = "overlay_style"
    private const val K_OVERLAY_ALPHA = "overlay_alpha"

    /** 覆盖层透明度默认值（%）。 */
    const val DEFAULT_OVERLAY_ALPHA = 80

    /** 面板背景不透明度（%）。 */
    const val PANEL_ALPHA = DEFAULT_OVERLAY_ALPHA

    /**
     * Opens the same named file on every call, so readers and writers share state without any
     * caching here.
     */
    private fun sp(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /**
     * A missing key hands null to FontStyle.of.
     */
    fun fontStyle(ctx: Context): FontStyle =
        FontStyle.of(sp(ctx).getString(K_FONT_STYLE, null))

    /** 覆盖层透明度（%，限定在 0..100），默认 [DEFAULT_OVERLAY_ALPHA]。 */
    fun overlayAlpha(ctx: Context): Int =
        sp(ctx).getInt(K_OVERLAY_ALPHA, DEFAULT_OVERLAY_ALPHA).coerceIn(0, 100)

    fun overlayStyle(ctx: Context): OverlayStyle =
        OverlayStyle.of(sp(ctx).getString(K_OVERLAY, null))

    fun saveFontStyle(ctx: Context, style: FontStyle) {
        // apply() updates memory at once and writes to disk in the background.
        sp(ctx).edit().putString(K_FONT_STYLE, style.key).apply()
    }

    fun saveOverlayAlpha(ctx: Context, percent: Int) {
        // Clamped before saving, so 150 is stored as 100 and -5 as 0.
        sp(ctx).edit().putInt(K_OVERLAY_ALPHA, percent.coerceIn(0, 100)).apply()
    }

    fun saveOverlayStyle(ctx: Context, style: OverlayStyle) {
        sp(ctx).edit().putString(K_OVERLAY, style.key).apply()
    }

}
