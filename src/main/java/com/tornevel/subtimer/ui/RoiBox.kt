package com.tornevel.subtimer.ui

/** ROI geometry. */
data class RoiBox(
    val left: Float,
    val right: Float,
    val top: Float,
    val bottom: Float,
)
