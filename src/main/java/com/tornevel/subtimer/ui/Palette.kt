/*
 * Groups a UI color set as packed ARGB Ints with a dark-mode flag, and offers one predefined dark
 * instance.
 */
package com.tornevel.subtimer.ui

/* 配色 */
data class Palette(
    val bg: Int, val card: Int, val ctrl: Int, val track: Int,
    val border: Int, val divider: Int,
    val text: Int, val text2: Int, val text3: Int,
    val accent: Int, val onAccent: Int, val danger: Int, val warn: Int,
    val dark: Boolean
) {
    companion object {
        /**
         * Opaque literals starting 0xFF exceed Int.MAX_VALUE, so Kotlin types them as Long and
         * toInt() is needed; the translucent border and divider values fit in an Int directly.
         */
        val DARK = Palette(
            bg = 0xFF0E1317.toInt(), card = 0xFF1C2329.toInt(), ctrl = 0xFF2E353C.toInt(),
            track = 0xFF4A525A.toInt(),
            border = 0x1FFFFFFF, divider = 0x12FFFFFF,
            text = 0xFFE9EFF3.toInt(), text2 = 0xFFA9B6C0.toInt(), text3 = 0xFF7F8C99.toInt(),
            accent = 0xFFE9EFF3.toInt(), onAccent = 0xFF0E1317.toInt(),
            danger = 0xFFFF5C5C.toInt(), warn = 0xFFFFC857.toInt(), dark = true
        )
    }
}
