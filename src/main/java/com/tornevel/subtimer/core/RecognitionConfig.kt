/*
 * Holds every tunable recognition parameter as one immutable value, grouped by the component that
 * reads it. A change is made by copying the value and handing the copy to
 * CaptureService.applyConfig, as the calibration sliders do, so filters never see a half-updated
 * config.
 */
package com.tornevel.subtimer.core

/**
 * 识别参数。亮度、饱和度为 0..1，色相为角度；帧数均按采样帧计。
 * 默认值让清楚的亮、橙、暗槽彼此分开，普通的对局 HUD 画面能通过门控。
 */
data class RecognitionConfig(
    // ChakraRecognizer
    val lumaThreshold: Float = 0.35f,
    val satThreshold: Float = 0.35f,
    val quickZeroLuma: Float = 0.30f,
    val washoutLuma: Float = 0.80f,
    val coreLumaThreshold: Float = 0.45f,
    val corePercentile: Float = 0.90f,
    val orangeHueMin: Float = 15f,
    val orangeHueMax: Float = 45f,
    val orangeLumaMin: Float = 0.40f,
    val fallbackToEvenSplit: Boolean = true,
    // MatchGate
    val gateMinAnyMin: Float = 0.30f,
    val gateAboveMax: Float = 0.50f,
    val gateMaxAnyMin: Float = 0.50f,
    val gateStrongRunMin: Float = 0.60f,
    val gateStrongMinRun: Float = 0.30f,
    // TemporalFilter
    val medianWindow: Int = 3,
    val confirmFrames: Int = 3,
    val baselineStabilizeFrames: Int = 3,
    val unstableFrameLimit: Int = 5,
    val dipWindowFrames: Int = 8,
    val dipSupportFrames: Int = 2,
    // CaptureService: at most one frame each sampleMs
    val sampleMs: Long = 100L,
) {
    /**
     * Its ordinal indexes the per-side lists in CaptureService and the calibration side buttons:
     * P1 is 0 and P2 is 1.
     */
    enum class Side { P1, P2 }
}
