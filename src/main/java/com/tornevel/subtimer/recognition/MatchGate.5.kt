package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.core.RecognitionConfig

class MatchGate {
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
}
