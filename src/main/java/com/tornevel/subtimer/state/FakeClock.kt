/*
 * Reports a manual time, starting at zero, that changes only through advance or set.
 */
package com.tornevel.subtimer.state

class FakeClock(private var current: Long = 0L) : Clock {
    fun advance(ms: Long) {
        current += ms
    }
    override fun nowMs(): Long = current
    fun set(ms: Long) {
        current = ms
    }
}
