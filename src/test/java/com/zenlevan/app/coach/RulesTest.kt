/*
 * Tests RepCounter, FormTracker and Ema directly, without the pipeline. Each gets hand-made
 * angles, violations or metric maps so that thresholds, penalties and smoothing show up as exact
 * numbers.
 */
package com.zenlevan.app.coach

import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    @Test fun counterNeedsBothThresholdsAndDropsQuickOrTooSoonReps() {
        val c = RepCounter(SQUAT)
        // Only the first cycle counts: it bottoms at 90 at 0.5 s and is back at 170 by 1.25 s.
        // That gives a duration of 0.75, a minimum of 90 and a maximum of 170.
        val events = listOf(
            170f to 0f, 90f to 0.5f, 100f to 0.75f, 94f to 0.8f, 150f to 1f, 170f to 1.25f,
            90f to 1.3f, 170f to 1.7f,  // ends 0.45 s after the last rep
            90f to 3f, 170f to 3.2f,    // lasts 0.2 s
        ).mapNotNull { (a, t) -> c.feed(a, t) }
        assertEquals(listOf(RepEvent(1, 0.75f, 90f, 170f)), events)
        assertEquals("extended", c.phase)
    }

    @Test fun formPenaltiesFollowTheShareOfFramesAndTheSummaryKeepsAttemptsApart() {
        val f = FormTracker(SQUAT)
        val lean = Violation("lean", "", 50f, 45f)
        // Lean appears in 6 of 20 frames, and visibility faults are logged beside it.
        repeat(20) { i -> f.frame(if (i < 6) listOf(lean, Violation("visibility", "", 0f, VIS_MIN)) else emptyList()) }
        val pace = Violation("pace", "", 11f, 10f)
        // With pace and lean together the rep scores 61, a clearly deformed grade, and pace is
        // listed first as the main fault.
        assertEquals(RepForm(1, 61, "明显变形", listOf("pace", "lean"), "pace"), f.closeRep(RepEvent(1, 11f, 90f, 170f), listOf(lean, pace)))
        f.frame(listOf(lean))
        assertEquals(RepForm(0, 60, "半程未计数", listOf("lean"), "lean"), f.closeRep(RepEvent(0, 1f, 110f, 170f)))
        // Lean is tallied twice, once for the counted rep and once for the half rep, while the
        // average of 61 is taken over the counted rep alone.
        assertEquals(SessionSummary(1, 1, 0, 0, 1, 61f, mapOf("pace" to 1, "lean" to 2), "lean"), f.summary())
    }

    @Test fun emaSmoothsEachMetricAndRestartsOneThatVanished() {
        val e = Ema()
        e.apply(mapOf("a" to 100f, "b" to 10f))
        val second = e.apply(mapOf("a" to 80f, "b" to Float.NaN))
        // 94 is 0.3 × 80 + 0.7 × 100. A NaN drops b from the output, and the next b starts fresh
        // at 20 instead of blending with the old value of 10.
        assertEquals(94f, second.getValue("a"), 1e-4f)
        assertEquals(setOf("a"), second.keys)
        assertEquals(mapOf("b" to 20f), e.apply(mapOf("b" to 20f)))
    }
}
