/*
 * Supplies the current time in milliseconds behind a swappable interface.
 */
package com.tornevel.subtimer.state

interface Clock {
    fun nowMs(): Long
}
