package com.tornevel.subtimer.recognition

internal class MatchGate {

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

}
