package com.tornevel.subtimer.ui

/**
 * 剩余时间（秒）的格式化：0.1 秒精度 + 封顶。
 *
 * - 不足 1 秒也按"秒"展示（例：0.3，表示 300ms）。
 * - 精度为 0.1 秒（固定一位小数）。
 * - 封顶规则：显示值上限为 [MAX_DISPLAY_SECONDS]（14.7 秒）。即使剩余超过该值，
 *   也只展示 "14.7"。
 */
object RemainFormat {
    /** 展示上限（秒）。14.7 = 147 个 0.1s，即 `MAX_TENTHS / 10.0`。 */
    const val MAX_DISPLAY_SECONDS: Double = 14.7

    /** 上限，以 0.1 秒为单位整数化。 */
    private const val MAX_TENTHS: Long = 147

    /** 将剩余毫秒格式化为 "X.Y" 秒字符串（Y 为一位小数）。 */
    fun of(remainMs: Long): String {
        // Rounds to the nearest tenth of a second: 1250 ms gives 12.5, which rounds up to 13.
        val tenths = Math.round(remainMs / 100f)
        // Caps at 147 tenths, so 20000 ms still shows "14.7".
        val safeTenths = if (tenths >= MAX_TENTHS) MAX_TENTHS else tenths.toLong()
        return String.format("%.1f", safeTenths / 10.0)
    }
}
