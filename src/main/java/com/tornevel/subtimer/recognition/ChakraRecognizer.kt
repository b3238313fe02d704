package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.core.RecognitionConfig
import kotlin.math.abs

object ChakraRecognizer {

    /**
     * Recognizes the four chakra slots in [frame]. The frame size, an all-dark frame and a
     * washed-out frame are checked before the slots are aligned and classified.
     */
    fun recognize(frame: PixelFrame, config: RecognitionConfig): RecognitionResult {
        if (frame.width < 8 || frame.height < 4) {
            return RecognitionResult.Failed("ROI 尺寸过小 ${frame.width}x${frame.height}")
        }

        // Nothing bright anywhere in the frame: every slot is empty.
        if (frame.maxLuma(0, 0, frame.width, frame.height) < config.quickZeroLuma) {
            // Checked before alignment, so an all-dark frame returns Ok(0) whatever alignSlots
            // would find.
            return RecognitionResult.Ok(0, List(4) { SlotState.DARK })
        }

        // Saturation is not used here; only mean brightness decides washout.
        val (meanLuma, _) = frame.meanLumaAndSat(0, 0, frame.width, frame.height)
        if (meanLuma > config.washoutLuma) {
            return RecognitionResult.Failed(
                "画面被特效遮蔽（平均亮度 %.2f > %.2f）".format(meanLuma, config.washoutLuma),
            )
        }

        val slots = alignSlots(frame, config)
        // Classification and normalization assume exactly four slots, so any other count fails
        // instead of being padded or truncated.
        if (slots.size != 4) {
            return RecognitionResult.Failed("槽位对齐失败，检测到 ${slots.size} 个槽位")
        }

        val states = slots.map { (left, right) -> classifySlot(frame, left, right, config) }
        val nonDark = states.count { it != SlotState.DARK }
        // All slots filled and mostly orange: the whole bar counts as orange; otherwise orange is lit.
        val normalized = if (nonDark == 4 && states.count { it == SlotState.ORANGE } >= 3) {
            List(4) { SlotState.ORANGE }
        } else {
            states.map { if (it == SlotState.ORANGE) SlotState.LIT else it }
        }
        // This always equals nonDark, because normalization never turns a filled slot DARK.
        val lit = normalized.count { it != SlotState.DARK }
        return RecognitionResult.Ok(lit, normalized)
    }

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

    private fun classifySlot(frame: PixelFrame, left: Int, right: Int, config: RecognitionConfig): SlotState {
        // Sample the vertical band between 15% and 85% of the frame height.
        val top = (frame.height * 0.15f).toInt()
        // With height 1, top and bottom both truncate to 0; forcing bottom to top + 1 keeps at
        // least one row sampled.
        val bottom = (frame.height * 0.85f).toInt().coerceAtLeast(top + 1)

        val (meanLuma, satMean) = frame.meanLumaAndSat(left, top, right, bottom)
        val hueMean = frame.meanHue(left, top, right, bottom)
        val coreLuma = frame.coreLuma(left, top, right, bottom, config.corePercentile)

        // The first matching branch wins, so a dim, unsaturated slot stays DARK even when its hue
        // is in the orange window.
        return when {
            // Low saturation together with low mean luminance means the slot is dark.
            satMean < config.satThreshold && meanLuma < config.lumaThreshold -> SlotState.DARK

            // Orange: hue inside the configured window and a bright enough core.
            hueMean in config.orangeHueMin..config.orangeHueMax &&
                coreLuma > config.orangeLumaMin -> SlotState.ORANGE

            // A dark core still falls back to DARK rather than becoming LIT.
            coreLuma < config.coreLumaThreshold -> SlotState.DARK

            else -> SlotState.LIT
        }
    }

    /** Even 1/4 split of the width into (start, end) slots. */
    private fun evenSplitSlots(w: Int): List<Pair<Int, Int>> {
        val f = w / 4f
        return (0 until 4).map { i ->
            val start = (i * f).toInt().coerceIn(0, w - 1)
            // Forces each slot at least one wide; w=10 gives 0-2, 2-5, 5-7, 7-10.
            val end = ((i + 1) * f).toInt().coerceIn(start + 1, w)
            start to end
        }
    }
}
