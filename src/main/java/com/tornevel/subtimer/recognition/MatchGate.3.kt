package com.tornevel.subtimer.recognition

import kotlin.math.max

// This file shows part 4 of 8 of the MatchGate class. This part finds the longest horizontal run of
// columns in a pixel band that contain enough plate-like pixels.
// Used here, declared in other parts:
//   private fun isPlate(p: Int, includeGold: Boolean): Boolean
class MatchGate {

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

}
