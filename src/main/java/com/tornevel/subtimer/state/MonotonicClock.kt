/*
 * Reads milliseconds since boot, including sleep, so wall-clock changes never affect it.
 */
package com.tornevel.subtimer.state

import android.os.SystemClock

class MonotonicClock : Clock {
    override fun nowMs(): Long = SystemClock.elapsedRealtime()
}
