package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.core.RecognitionConfig
import kotlin.math.max
import kotlin.math.min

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

    /**
     * 中等亮度（50..149）下明显偏青或偏红的像素算作平台，否则只在 includeGold 时接受金色像素；
     * 过暗或高亮（≥150）的像素只在 includeGold 时按金色判定，过暗的一律不算。
     */
    private fun isPlate(p: Int, includeGold: Boolean): Boolean {
        // Alpha bits are dropped; 0xFF2080C0 unpacks to r=32, g=128, b=192.
        val r = (p shr 16) and 0xFF
        val g = (p shr 8) and 0xFF
        val b = p and 0xFF
        val max = maxOf(r, maxOf(g, b))
        if (max >= 50 && max < 150) {
            val cyanTint = b > r + 35 && g > r + 15
            val redTint = r > b + 35 && r > g + 20
            if (cyanTint || redTint) return true
            return includeGold && isGold(r, g, b)
        }
        // Pixels with max below 50 reach here and are always rejected.
        return includeGold && max >= 150 && isGold(r, g, b)
    }

    /** 金色：红最强、绿次之、蓝明显偏低（例：r=230, g=180, b=60）。 */
    fun isGold(r: Int, g: Int, b: Int): Boolean = r >= 120 && r >= g && g >= r * 0.55f && b < g * 0.6f

    /**
     * Returns the longest run of plate-like columns in rows [y0, y1), as a fraction of [width].
     * A run may bridge gaps of up to 12% of the width. Bands that are too small score 0.
     */
    private fun runOf(pixels: IntArray, width: Int, y0: Int, y1: Int, includeGold: Boolean): Float {
        val h = y1 - y0
        if (h < 4 || width < 16) return 0f
        // A column needs 15% of the band's rows, never fewer than 2; 40 rows need 6.
        val minHit = max(h * 0.15f, 2f).toInt()
        val maxGap = max(width * 0.12f, 2f).toInt()
        val hit = BooleanArray(width)
        var x = 0
        while (x < width) {
            var count = 0
            // Pixels are row-major, one row per width entries.
            for (y in y0 until y1) if (isPlate(pixels[y * width + x], includeGold)) count++
            hit[x] = count >= minHit
            x++
        }
        var best = 0
        var start = -1
        var last = -1
        for (col in 0 until width) {
            if (!hit[col]) continue
            // A gap wider than maxGap ends the current run and starts a new one here.
            if (start < 0 || col - last - 1 > maxGap) start = col
            last = col
            // Gap columns inside a run count toward its length: at width 100 (maxGap 12), hits at
            // 10..19 and 30..39 make one run of 30, returning 0.3.
            best = max(best, last - start + 1)
        }
        return best.toFloat() / width
    }

    /**
     * 两个 [Gauge] 的波形门是否打开：
     * 较短的平台长度、较大的上升比例和较长的平台长度都须满足配置的门限。
     */
    fun gateOpen(g1: Gauge, g2: Gauge, cfg: RecognitionConfig): Boolean {
        // Using the larger fraction means both gauges must stay at or below gateAboveMax.
        val aboveC = max(g1.aboveFrac, g2.aboveFrac)
        // Checking the shorter run requires both runs to reach gateMinAnyMin.
        val runMin = min(g1.plateRun, g2.plateRun)
        val runMax = max(g1.plateRun, g2.plateRun)
        if (!(runMin >= cfg.gateMinAnyMin)) return false
        if (!(aboveC <= cfg.gateAboveMax)) return false
        if (!(runMax >= cfg.gateMaxAnyMin)) return false
        return true
    }

    /**
     * 收集式门控：行1像素确认 OR 任一侧 ROI 文字像素>=1 OR 两侧均面板形。
     * - 行1像素完好 → 放行。
     * - 任一侧有 ROI 文字像素 → 放行。
     * - 字消失但两侧仍面板形（较强侧 plateRun>=gateStrongRunMin 且较弱侧 plateRun>=gateStrongMinRun）→ 放行。
     * - 其余 → 不放行。
     */
    fun gateOpenWithCounts(
        g1: Gauge,
        g2: Gauge,
        count1: Int,
        count2: Int,
        cfg: RecognitionConfig,
    ): Boolean {
        val row1Intact = gateOpen(g1, g2, cfg)                                     // 行1像素确认
        // Max/min make the check side-symmetric: either side may supply the strong run.
        val bothPanel = maxOf(g1.plateRun, g2.plateRun) >= cfg.gateStrongRunMin &&
            minOf(g1.plateRun, g2.plateRun) >= cfg.gateStrongMinRun               // 两侧均面板形
        if (row1Intact) return true                                                // 行1像素仍完好→按像素逻辑放行
        // 任一侧 ROI 有文字像素 → 放行
        if (maxOf(count1, count2) >= 1) return true
        // 字消失 + 两侧仍面板形 → 放行
        return bothPanel
    }

    /**
     * 单侧 ROI 量规：ROI 行区间内的面板形 run（含金像素）+ ROI 上方区域的前景比例。
     *
     * roiTop/roiBottom 为像素行，限制在 [0, height] 内；roiTop 为 0 时前景比例为 0。
     */
    fun gauge(ctx: PixelFrame, roiTop: Int, roiBottom: Int): Gauge {
        val h = ctx.height
        val rt = roiTop.coerceIn(0, h)
        // Lower bound rt keeps [rt, rb) from inverting: roiTop 50, roiBottom 20 gives an empty
        // range at row 50.
        val rb = roiBottom.coerceIn(rt, h)
        // 前景比例：取 ROI 上方 [0, rt) 行
        val fg = fractionOf(ctx.pixels, ctx.width, 0, rt)
        // 面板形 run：ROI 行区间 [rt, rb)，掩膜含金像素
        val run = runOf(ctx.pixels, ctx.width, rt, rb, includeGold = true)
        // With no rows above the ROI, the fraction is forced to 0 instead of depending on
        // fractionOf over an empty range.
        return Gauge(run, if (rt <= 0) 0f else fg)
    }

    /**
     * Default threshold is 0.55; gold pixels never count toward the run.
     */
    fun gaugePresent(frame: PixelFrame): Boolean =
        gaugePresent(frame, DEFAULT_MIN_RATIO)

    /**
     * Inclusive: a run exactly equal to minRatio counts as present.
     */
    fun gaugePresent(frame: PixelFrame, minRatio: Float): Boolean =
        plateRun(frame) >= minRatio

    /** Longest plate run over the full frame height, gold pixels excluded. */
    fun plateRun(frame: PixelFrame): Float =
        runOf(frame.pixels, frame.width, 0, frame.height, false)

    /** Same as [plateRun], but gold pixels count toward the run. */
    fun plateRunAny(frame: PixelFrame): Float =
        runOf(frame.pixels, frame.width, 0, frame.height, true)

    /**
     * Data class, so two gauges with equal fields compare equal.
     */
    data class Gauge(val plateRun: Float, val aboveFrac: Float)
}
