package com.tornevel.subtimer.recognition

/**
 * 按截图里石板色像素所占比例做判定。
 */
object MatchGate {
    private const val DEFAULT_MIN_RATIO = 0.55f

    /** 第 y0 行（含）到第 y1 行（不含）之间石板色像素的占比；区间为空时为 0 */
    private fun fractionOf(pixels: IntArray, width: Int, y0: Int, y1: Int): Float {
        if (y1 <= y0) return 0f
        var plates = 0
        var total = 0
        // Pixels are row-major, so rows y0 until y1 cover indices y0*width until y1*width.
        val start = y0 * width
        val end = y1 * width
        for (i in start until end) {
            if (isPlate(pixels[i], true)) plates++
            total++
        }
        // A zero width leaves total at 0, and dividing would give NaN.
        return if (total == 0) 0f else plates.toFloat() / total
    }

}
