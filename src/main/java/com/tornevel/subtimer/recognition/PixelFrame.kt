/*
 * Wraps a row-major ARGB array. All statistics scan the half-open box through forEach, which
 * decodes the red, green and blue channels, ignores alpha, and passes each column index. Boxes are
 * not clamped, so callers must keep them inside width × height, or the array access throws. Empty
 * boxes give 0 or an empty array.
 */
package com.tornevel.subtimer.recognition

import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * 一块 ARGB 像素（行优先，每行 [width] 个）。各统计量取 [left, right) × [top, bottom) 的框：
 * 亮度、饱和度在 0..1，色相为角度（0..360）。
 */
class PixelFrame(val pixels: IntArray, val width: Int, val height: Int) {

    private inline fun forEach(left: Int, top: Int, right: Int, bottom: Int, block: (Int, Int, Int, Int) -> Unit) {
        for (y in top until bottom) for (x in left until right) {
            // Index of pixel (x, y) in the row-major array.
            val p = pixels[y * width + x]
            block(x, (p shr 16) and 0xFF, (p shr 8) and 0xFF, p and 0xFF)
        }
    }

    /** 平均亮度与平均（HSV）饱和度；空框为 (0, 0)。 */
    fun meanLumaAndSat(left: Int, top: Int, right: Int, bottom: Int): Pair<Float, Float> {
        var luma = 0f
        var sat = 0f
        var n = 0
        forEach(left, top, right, bottom) { _, r, g, b ->
            val max = maxOf(r, g, b)
            luma += luma(r, g, b)
            // Black pixels add no saturation but still count in n, which pulls the mean down.
            if (max > 0) sat += (max - minOf(r, g, b)).toFloat() / max
            n++
        }
        return if (n == 0) 0f to 0f else luma / n to sat / n
    }

    /** 色相的圆周平均（按饱和度加权），灰色框为 0。 */
    fun meanHue(left: Int, top: Int, right: Int, bottom: Int): Float {
        var sx = 0.0
        var sy = 0.0
        forEach(left, top, right, bottom) { _, r, g, b ->
            // Hue-plane coordinates of the colour; their length is the chroma.
            sx += r - (g + b) / 2.0
            sy += sqrt(3.0) / 2 * (g - b)
        }
        // Grey pixels sum to the origin, where atan2 has no meaningful angle.
        if (sx == 0.0 && sy == 0.0) return 0f
        val deg = Math.toDegrees(atan2(sy, sx)).toFloat()
        return if (deg < 0) deg + 360f else deg
    }

    /** 亮度的 [percentile]（0..1）分位数：框里较亮的「核心」有多亮。 */
    fun coreLuma(left: Int, top: Int, right: Int, bottom: Int, percentile: Float): Float {
        val values = ArrayList<Float>()
        forEach(left, top, right, bottom) { _, r, g, b -> values.add(luma(r, g, b)) }
        if (values.isEmpty()) return 0f
        values.sort()
        // Example: 10 values with percentile 0.9 give index 8, the second-brightest value.
        return values[(percentile.coerceIn(0f, 1f) * (values.size - 1)).toInt()]
    }

    fun maxLuma(left: Int, top: Int, right: Int, bottom: Int): Float {
        var max = 0f
        forEach(left, top, right, bottom) { _, r, g, b -> max = maxOf(max, luma(r, g, b)) }
        return max
    }

    /** 每列的平均亮度，下标 0 为 [left] 列。 */
    fun columnLumaProjection(left: Int, top: Int, right: Int, bottom: Int): FloatArray {
        val cols = FloatArray(maxOf(0, right - left))
        forEach(left, top, right, bottom) { x, r, g, b -> cols[x - left] += luma(r, g, b) }
        val rows = bottom - top
        // Turns each column's sum into its mean over the box's rows.
        if (rows > 0) for (i in cols.indices) cols[i] /= rows
        return cols
    }

    companion object {
        /** 一个 ARGB 像素的亮度（0..1）。 */
        fun luma(p: Int): Float = luma((p shr 16) and 0xFF, (p shr 8) and 0xFF, p and 0xFF)

        /**
         * Uses the BT.601 luma weights on 0..255 channels, scaled to 0..1.
         */
        private fun luma(r: Int, g: Int, b: Int): Float = (0.299f * r + 0.587f * g + 0.114f * b) / 255f
    }
}
