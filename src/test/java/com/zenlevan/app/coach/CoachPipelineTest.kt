/*
 * Checks CoachPipeline and VoicePolicy through the helpers from Frames.kt. Tests build squat or
 * curl frames from a joint angle, feed them with timestamps, and compare the returned Status:
 * count, RepForm grade, named frame and rep violations, and visibility. One test runs a whole set
 * through VoicePolicy and checks which cue is spoken when.
 */
package com.zenlevan.app.coach

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class CoachPipelineTest {
    @Test fun squatsCountFullRepsAndHandBackHalfRepsUncounted() {
        val p = CoachPipeline()
        val full = p.feed(170f, 130f, 90f, 130f, 170f).last()
        assertEquals(1, full.count)
        assertEquals(1, full.repForm?.index)
        // Going down only to 115 misses the counting depth, so the count stays at 1. The half rep
        // is still handed back as index 0 with 60 points and a depth fault.
        val half = p.feed(170f, 115f, 170f, t0 = 2f).last()
        assertEquals(1, half.count)
        assertEquals(RepForm(0, 60, "半程未计数", listOf("depth"), "depth"), half.repForm)
    }

    @Test fun curlsCount() {
        assertEquals(1, CoachPipeline(CURL).feed(160f, 100f, 60f, 100f, 160f, body = ::curl).last().count)
    }

    @Test fun frameFaultsAreNamed() {
        assertEquals(listOf("lean"), CoachPipeline().process(squat(170f, lean = 50f), 0f).frameViolations.map { it.key })
        assertEquals(listOf("swing"), CoachPipeline(CURL).process(curl(170f, lean = 20f), 0f).frameViolations.map { it.key })
    }

    @Test fun repsAreGradedAndASlowOneBreaksThePace() {
        val p = CoachPipeline()
        assertEquals(RepForm(1, 100, "标准"), p.feed(170f, 130f, 90f, 130f, 170f).last().repForm)
        p.process(squat(170f), 2f)
        p.process(squat(90f), 3f)
        // This rep runs from 3 s at the bottom to 14 s at the top, 12 s after the last one started
        // at 2 s. That trips only the pace rule, which costs 20 points and gives a minor grade.
        val slow = p.process(squat(170f), 14f)
        assertEquals(RepForm(2, 80, "小问题", listOf("pace"), "pace"), slow.repForm)
        assertEquals(listOf("pace"), slow.repViolations.map { it.key })
    }

    @Test fun aBodyOutOfSightIsNotJudged() {
        val p = CoachPipeline()
        p.feed(170f, 90f, 90f, 170f)
        // frame() with nothing placed leaves every landmark at 0.1 visibility. The pipeline marks
        // the body unseen and keeps the count, but judges no fault.
        val s = p.process(frame(), 1f)
        assertFalse(s.visible)
        assertEquals(1, s.count)
        assertEquals(emptyList<Violation>(), s.frameViolations)
    }

    @Test fun voiceGivesFeedbackMilestonesAndHintsOneCuePerGap() {
        val p = CoachPipeline()
        val v = VoicePolicy()
        val said = mutableListOf<Pair<Float, String>>()
        val hear = { s: Status -> v.onStatus(s, s.t)?.let { said += s.t to it }; Unit }
        for (rep in 0 until 5) {
            // Only the first rep leans by 50 degrees. The expected cues are the lean warning at 1
            // s, praise at 7 s, the fifth-rep milestone at 13 s and the out-of-sight hint at 20 s.
            // Nothing is expected at 21 s, one second after the hint.
            p.feed(170f, 130f, 90f, 130f, 170f, t0 = rep * 2f, body = { squat(it, if (rep == 0) 50f else 0f) }).forEach(hear)
        }
        hear(p.process(squat(170f), 13f))
        hear(p.process(frame(), 20f))
        hear(p.process(frame(), 21f))
        assertEquals(listOf(1f to "背部挺直", 7f to "这个动作很标准", 13f to "已经5个，继续保持", 20f to "请站到镜头里，侧对摄像头"), said)
    }

    @Test fun aSwitchCountsByTheNewExercise() {
        val p = CoachPipeline()
        p.switchTo(CURL)
        // The frames come at 0, 1 and 2 s. Bending only to 80 degrees misses the curl's threshold,
        // so the rep is uncounted and its fault is height, not depth.
        val half = listOf(165f, 80f, 165f).mapIndexed { i, a -> p.process(curl(a), i.toFloat()) }.last()
        assertEquals(0, half.count)
        assertEquals(RepForm(0, 60, "半程未计数", listOf("height"), "height"), half.repForm)
    }

    @Test fun anUnknownExerciseThrows() {
        assertThrows(IllegalStateException::class.java) { getExercise("plank") }
    }
}
