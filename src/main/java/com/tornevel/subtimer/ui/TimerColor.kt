/*
 * Maps a remaining time in milliseconds to an opaque ARGB color by linear interpolation between
 * fixed stops from 15000 down to 0 ms, clamping outside that range to the end stops.
 */
package com.tornevel.subtimer.ui

/** 把 remainMs 映射为颜色：>15s 金橙 → 3s 深红 → 0s 近黑暗红。 */
object TimerColor {

    /** 中性色：白色 */
    const val IDLE = 0xFFFFFFFF.toInt()

    private data class Stop(val ms: Long, val r: Int, val g: Int, val b: Int)

    /**
     * Stops must stay sorted by descending ms, because of() treats the first as the upper bound
     * and the last as the lower bound.
     */
    private val STOPS = arrayOf(
        Stop(15_000, 255, 170, 20),  //  >15s  明亮金橙
        Stop(12_000, 255, 130, 15),  //  12s   橙
        Stop( 9_000, 255,  90, 10),  //   9s   深橙
        Stop( 6_000, 240,  50, 10),  //   6s   红橙
        Stop( 3_000, 210,  25, 10),  //   3s   深红
        Stop(     0, 160,  10, 10),  //   0s   近黑暗红
    )

    /**
     * Rounds and clamps the result so it always fits one 0..255 channel.
     */
    private fun lerp(a: Int, b: Int, t: Float): Int =
        (a + (b - a) * t).let { Math.round(it) }.coerceIn(0, 255)

    private fun rgb(r: Int, g: Int, b: Int): Int =
        (0xFF shl 24) or (r shl 16) or (g shl 8) or b

    private fun rgb(s: Stop): Int = rgb(s.r, s.g, s.b)

    fun of(remainMs: Long): Int {
        // 超出上界，钳到最亮
        if (remainMs >= STOPS.first().ms) return rgb(STOPS.first())
        // 低于下界（到期后溢出），钳到最暗
        if (remainMs <= STOPS.last().ms) return rgb(STOPS.last())

        for (i in 0 until STOPS.size - 1) {
            val hi = STOPS[i]
            val lo = STOPS[i + 1]
            if (remainMs <= hi.ms && remainMs >= lo.ms) {
                val span = (hi.ms - lo.ms).toFloat().coerceAtLeast(1f)
                // For example, 10500 ms between 12000 and 9000 gives t = 0.5, which yields red
                // 255, green 110 and blue 13.
                val t = (hi.ms - remainMs).toFloat() / span
                return rgb(lerp(hi.r, lo.r, t), lerp(hi.g, lo.g, t), lerp(hi.b, lo.b, t))
            }
        }
        // With sorted stops, the clamps above leave no value that misses every segment.
        return rgb(STOPS.first())
    }
}
