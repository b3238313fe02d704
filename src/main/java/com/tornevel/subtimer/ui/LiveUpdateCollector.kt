package com.tornevel.subtimer.ui

import com.tornevel.subtimer.capture.CaptureService
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that updates the live chakra TextView with P1/P2 values
 * or capture info, followed by round diagnostics.
 */
internal class LiveUpdateCollector(
    private val overlay: ChakraAlignOverlay,
) : FlowCollector<CaptureService.RuntimeState> {

    override suspend fun emit(state: CaptureService.RuntimeState) {
        // With no live view attached, this state is dropped, not kept for later.
        val text = overlay.liveChakra ?: return
        val info = state.captureInfo
        // Capture info, when present, replaces the chakra readout and is shown as a warning.
        val line = if (info.isEmpty()) {
            // The colour is reset on every emission, or the view would keep the warning colour.
            text.setTextColor(UiKit.TEXT)
            // A missing reading shows as a dash.
            val p1 = state.p1Chakra?.toString() ?: "–"
            val p2 = state.p2Chakra?.toString() ?: "–"
            "P1 $p1  ·  P2 $p2"
        } else {
            text.setTextColor(UiKit.DANGER)
            info
        }
        val diag = state.roundDiag
        // Diagnostics get a second line only when non-empty, avoiding a trailing blank line.
        text.text = if (diag.isEmpty()) line
        else "$line\n$diag"
    }
}
