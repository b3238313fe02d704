package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.core.RecognitionConfig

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

        val states = slots.map { (cx, cy) -> classifySlot(frame, cx, cy, config) }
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
}
