package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.core.RecognitionConfig
import kotlin.math.max
import kotlin.math.min

class MatchGate {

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
}
