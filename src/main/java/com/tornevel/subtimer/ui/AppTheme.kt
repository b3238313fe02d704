/*
 * Builds an ARGB color whose alpha comes from a percentage.
 */
package com.tornevel.subtimer.ui

fun withAlpha(color: Int, percent: Int): Int {
    // Percent is clamped, then scaled down to 0..255: 50 gives 127 (0x7F).
    val alpha = (percent.coerceIn(0, 100) * 255 / 100) shl 24
    return alpha or (color and 0x00FFFFFF)
}
