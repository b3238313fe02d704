/*
 * Tests the rule layers of recognition. ChakraRecognizer reads slot states from a drawn pixel
 * frame. TemporalFilter turns per-frame counts into a confirmed stable count. MatchGate decides
 * from colour gauges whether the gate opens, and RoundTransitionDetector latches a round change.
 * Frames are drawn with the shared Canvas helper and its colour constants, and every case uses the
 * default RecognitionConfig.
 */
package com.tornevel.subtimer.recognition

import com.tornevel.subtimer.BG
import com.tornevel.subtimer.Canvas
import com.tornevel.subtimer.DARK
import com.tornevel.subtimer.LIT
import com.tornevel.subtimer.ORANGE
import com.tornevel.subtimer.core.RecognitionConfig
import com.tornevel.subtimer.state.RoundTransitionDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RecognitionRulesTest {
    private val config = RecognitionConfig()

    private fun frame(vararg colors: Int): PixelFrame {
        // Draws the given colours as consecutive slots from 0,0 on an 80×10 background, then wraps
        // the pixels in a PixelFrame.
        val c = Canvas(80, 10, BG).slots(0, 0, colors.toList())
        return PixelFrame(c.pixels, c.w, c.h)
    }

    private fun recognize(f: PixelFrame) = ChakraRecognizer.recognize(f, config)

    @Test
    fun recognizerCountsSlotsAndRefusesWhatItCannotRead() {
        assertEquals(RecognitionResult.Ok(2, listOf(SlotState.LIT, SlotState.LIT, SlotState.DARK, SlotState.DARK)), recognize(frame(LIT, LIT, DARK, DARK)))
        // A 6×4 frame of zero pixels must fail, while four dark slots are a valid count of 0.
        assertTrue(recognize(PixelFrame(IntArray(24), 6, 4)) is RecognitionResult.Failed)
        assertEquals(RecognitionResult.Ok(0, List(4) { SlotState.DARK }), recognize(frame(DARK, DARK, DARK, DARK)))
        val white = Canvas(80, 10, 0xFFFAFAFA.toInt())
        // A near-white frame fails with the screen-covered reason rather than giving a count.
        assertTrue((recognize(PixelFrame(white.pixels, 80, 10)) as RecognitionResult.Failed).reason.startsWith("画面被特效遮蔽"))
    }

    @Test
    fun orangeSlotsNormalise() {
        // A full bar that is mostly orange stays orange; a lone orange slot counts as lit.
        assertEquals(RecognitionResult.Ok(4, List(4) { SlotState.ORANGE }), recognize(frame(ORANGE, ORANGE, ORANGE, LIT)))
        assertEquals(RecognitionResult.Ok(4, List(4) { SlotState.LIT }), recognize(frame(ORANGE, LIT, LIT, LIT)))
    }

    @Test
    fun temporalFilterSetsABaselineConfirmsChangesAndReportsDips() {
        // The first three accepts build the baseline: two return no stable count and the third
        // reports it established.
        val f = TemporalFilter(config)
        assertNull(f.accept(4).stableCount)
        assertNull(f.accept(4).stableCount)
        assertTrue(f.accept(4).baselineEstablished)
        // Two low frames then back: not a change, but one dip.
        assertNull(f.accept(3).dipCount)
        assertFalse(f.accept(3).changed)
        assertEquals(3, f.accept(4).dipCount)
        assertNull(f.accept(4).dipCount)
        assertEquals(4, f.stableCount)
        // A lower count held for confirmFrames medians replaces the stable one.
        val outs = List(4) { f.accept(2) }
        assertEquals(listOf(false, false, false, true), outs.map { it.changed })
        assertEquals(2, f.stableCount)
        // A null is an unreadable frame; unstable turns true on the unstableFrameLimit-th null in
        // a row, and the stable count 2 survives it.
        repeat(config.unstableFrameLimit - 1) { assertFalse(f.accept(null).unstable) }
        val unstable = f.accept(null)
        assertTrue(unstable.unstable)
        assertEquals(2, unstable.stableCount)
    }

    @Test
    fun matchGateOpensOnPanelCountsOrStrongRuns() {
        val none = MatchGate.Gauge(0f, 0f)
        // With empty gauges the gate stays shut, but a count of 1 in the fourth argument opens it.
        assertFalse(MatchGate.gateOpenWithCounts(none, none, 0, 0, config))
        assertTrue(MatchGate.gateOpenWithCounts(none, none, 0, 1, config))
        // With 0.7 as the first value on one side, 0.35 on the other opens the gate and 0.2 does
        // not.
        assertTrue(MatchGate.gateOpenWithCounts(MatchGate.Gauge(0.7f, 1f), MatchGate.Gauge(0.35f, 1f), 0, 0, config))
        assertFalse(MatchGate.gateOpenWithCounts(MatchGate.Gauge(0.7f, 1f), MatchGate.Gauge(0.2f, 1f), 0, 0, config))
        // A plate-coloured band under empty rows: a full run and nothing above.
        val ctx = Canvas(40, 20, BG).apply { fill(android.graphics.Rect(0, 10, 40, 20), 0xFF286E8C.toInt()) }
        // A gauge over rows 10 to 20, where the band fills every row, gives Gauge(1, 0), and that
        // pair alone opens the gate.
        val gauge = MatchGate.gauge(PixelFrame(ctx.pixels, 40, 20), 10, 20)
        assertEquals(MatchGate.Gauge(1f, 0f), gauge)
        assertTrue(MatchGate.gateOpen(gauge, gauge, config))
        // isGold takes three colour components: a warm triple passes and a blue-heavy one does
        // not.
        assertTrue(MatchGate.isGold(230, 180, 60))
        assertFalse(MatchGate.isGold(80, 180, 255))
    }

    @Test
    fun roundDetectorFiresOnceAfterStillClosedFramesAndRearmsWhenTheGateOpens() {
        val d = RoundTransitionDetector()
        // Ten closed frames at 0.0 and 0.5 do not fire, and the 0.5 frame restarts the run, since
        // it is the tenth closed frame at 0.1 after it that fires. The next frame does not fire
        // again, because the detector stays latched until the gate opens.
        repeat(9) { assertFalse(d.update(false, 0.0)) }
        assertFalse(d.update(false, 0.5))
        repeat(9) { assertFalse(d.update(false, 0.1)) }
        assertTrue(d.update(false, 0.1))
        assertFalse(d.update(false, 0.0))
        assertTrue(d.isLatched)
        d.update(true, 0.0)
        assertFalse(d.isLatched)
    }
}
