package com.tornevel.subtimer.ui

import com.tornevel.subtimer.capture.CaptureService

import kotlinx.coroutines.flow.FlowCollector

internal class MainActivityRuntimeStateCollector internal constructor(
    @JvmField internal val activity: MainActivity
) : FlowCollector<CaptureService.RuntimeState> {

    // kotlinx.coroutines.flow.FlowCollector
    override suspend fun emit(value: CaptureService.RuntimeState) {
        // The button and the status both read the same running flag from each emission, so they
        // stay in step.
        this.activity.refreshStartButton(value.running)
        this.activity.showStatus(value.running)
    }
}
