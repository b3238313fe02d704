package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.core.RecognitionConfig

class ChakraRecognizer(
    private val recognitionConfig: RecognitionConfig = RecognitionConfig(),
    private val layoutConfig: ChakraLayoutConfig = ChakraLayoutConfig()
) {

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
}
