package com.tornevel.subtimer.recognition

object MatchGate {

    /**
     * Data class, so two gauges with equal fields compare equal.
     */
    data class Gauge(val plateRun: Float, val aboveFrac: Float)
}
