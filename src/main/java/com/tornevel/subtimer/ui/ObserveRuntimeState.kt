/*
 * Suspends while forwarding each capture runtime state to a collector bound to this activity.
 */
package com.tornevel.subtimer.ui

import com.tornevel.subtimer.capture.CaptureService

internal suspend fun MainActivity.observeRuntimeState() {
    CaptureService.runtimeState.collect(
        MainActivityRuntimeStateCollector(this),
    )
}
