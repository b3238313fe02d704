package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.core.RecognitionConfig
import kotlin.math.abs

object ChakraRecognizer {

    /**
     * 通过列亮度投影分析，在帧宽内定位 4 个图标插槽的 (left, right) 像素列区间。
     *
     * 算法：把帧宽均分为 4 份，在 ±(slotWidth / 4) 的范围内平移插槽中心，
     * 选出各插槽中心窗口平均亮度之和最大的偏移（得分相同时取偏移绝对值更小者）。
     * 若亮度对比度过低，则按 `fallbackToEvenSplit` 退回均匀切割或返回空列表。
     *
     * @param frame 输入帧。
     * @param config `fallbackToEvenSplit` 控制对比度不足时是否退回均匀切割。
     * @return List<(left, right)>，每项 left < right。
     */
    private fun alignSlots(frame: PixelFrame, config: RecognitionConfig): List<Pair<Int, Int>> {
        val w = frame.width
        val h = frame.height
        val lumaCols = frame.columnLumaProjection(0, 0, w, h)

        // With zero columns these stay unchanged, the spread is negative, and the low-contrast
        // branch returns.
        var minLuma = Float.MAX_VALUE
        var maxLuma = -Float.MAX_VALUE
        for (luma in lumaCols) {
            if (luma < minLuma) minLuma = luma
            if (luma > maxLuma) maxLuma = luma
        }
        // 对比度过低时无法可靠对齐
        if (maxLuma - minLuma < 0.04f) {
            return if (config.fallbackToEvenSplit) evenSplitSlots(w) else emptyList()
        }

        val slotWidth = w / 4
        if (slotWidth < 2) return emptyList()

        val slotW = slotWidth.toFloat()
        val maxShift = (0.25f * slotW).toInt().coerceAtLeast(1)
        val halfWindow = (0.25f * slotW).toInt().coerceAtLeast(1).toFloat()

        var bestScore = -Float.MAX_VALUE
        var bestShift = 0
        for (shift in -maxShift..maxShift) {
            var score = 0f
            for (slot in 0 until 4) {
                val center = shift + (slot + 0.5f) * slotW
                val left = (center - halfWindow).toInt().coerceIn(0, w - 1)
                // Forcing right >= left + 1 keeps each window non-empty, so the division below
                // never divides by zero.
                val right = (center + halfWindow).toInt().coerceIn(left + 1, w)
                var sum = 0f
                for (x in left until right) {
                    sum += lumaCols[x]
                }
                score += sum / (right - left)
            }
            // Near-ties (within 1e-6) go to the smaller |shift|; otherwise the scan from -maxShift
            // would keep the most negative tied shift.
            if (score > bestScore + 1e-6f ||
                (abs(score - bestScore) <= 1e-6f && abs(shift) < abs(bestShift))
            ) {
                bestScore = score
                bestShift = shift
            }
        }

        return (0 until 4).map { slot ->
            val center = bestShift + (slot + 0.5f) * slotW
            // E.g. w = 400: slotW = 100 and halfSlot = 42, so at shift 0 slot 0 spans 8..92,
            // leaving gaps between slots.
            val halfSlot = 0.42f * slotW
            val left = (center - halfSlot).toInt().coerceIn(0, w - 1)
            left to (center + halfSlot).toInt().coerceIn(left + 1, w)
        }
    }

}
