/*
 * Collects CaptureService runtime states for MainActivity; for every emitted state, the running
 * flag first refreshes the start button and then the status display.
 */
package com.tornevel.subtimer.ui

import com.tornevel.subtimer.capture.CaptureService
import kotlinx.coroutines.flow.FlowCollector

internal class MainActivityRuntimeStateCollector(
    private val activity: MainActivity
) : FlowCollector<CaptureService.RuntimeState> {
    override suspend fun emit(value: CaptureService.RuntimeState) {
        activity.refreshStartButton(value.running)
        activity.showStatus(value.running)
    }
}
