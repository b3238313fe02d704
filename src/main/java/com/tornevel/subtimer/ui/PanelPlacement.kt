package com.tornevel.subtimer.ui

/**
 * 面板放置的几何计算——**纯函数**（无 Android 依赖）。
 *
 * 高度策略：内容能放下就 wrap-content（返回 [WRAP]）；放不下就高度 = 可用区（不小于最小高度）。
 * 屏幕或内容高度未知（≤ 0）时返回 y = 0、wrap-content。
 */
object PanelPlacement {
    const val WRAP = -1

    /**
     * @param screenH 屏幕高度（物理像素）
     * @param contentH 内容的自然高度（物理像素）
     * @param roiBottomPx ROI 底边 y（面板紧贴其下）
     * @param gapPx ROI 与面板间的小间隙
     * @param bottomMarginPx 离系统导航栏的下边距
     * @param minHeightPx 放不下时的最小可用高度
     */
    fun compute(
        screenH: Int,
        contentH: Int,
        roiBottomPx: Int,
        gapPx: Int,
        bottomMarginPx: Int,
        minHeightPx: Int,
    ): Result {
        if (screenH <= 0 || contentH <= 0) return Result(0, WRAP)
        // A ROI whose bottom lies above the screen still puts the panel at y 0.
        val top = (roiBottomPx + gapPx).coerceAtLeast(0)
        val available = screenH - bottomMarginPx - top
        // If minHeightPx exceeds the space, the panel keeps that height and y moves up instead.
        // E.g. screen 2000, margin 100, top 1500, min 500 gives y 1400.
        val height = if (available >= contentH) WRAP else available.coerceAtLeast(minHeightPx)
        // wrap-content 时按内容自然高度计算实际占用
        val effectiveH = if (height == WRAP) contentH else height
        // 底边不越过导航栏
        val y = top.coerceIn(0, (screenH - effectiveH - bottomMarginPx).coerceAtLeast(0))
        return Result(y, height)
    }

    data class Result(val y: Int, val height: Int)
}
