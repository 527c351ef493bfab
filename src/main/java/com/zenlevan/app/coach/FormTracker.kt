/*
 * Scores each repetition by how often each rule key fired during the frames since the previous
 * closeRep. frame counts violations, and closeRep turns those counts into penalties, a score and a
 * label, then clears the per-rep counters. summary aggregates all stored RepForms. Visibility
 * violations are never treated as form faults.
 */
package com.zenlevan.app.coach

import kotlin.math.max
import kotlin.math.min

// ---------------------------------------------------------------------------
// 本组动作质量跟踪器。
// 每帧 frame(violations)：累计本组各违规帧数。
// 每次计数 closeRep(RepEvent)：按出现频次给扣分判定本次（0-100）→ issues 从重到轻。
// ---------------------------------------------------------------------------

class FormTracker(private val ex: ExerciseDef) {

    private val reps = mutableListOf<RepForm>()
    private var frames = 0
    /**
     * Maps each violation key to the number of frames it fired in the current rep.
     */
    private var hits = HashMap<String, Int>()
    private val notForm = setOf("visibility")

    fun reset() {
        reps.clear(); frames = 0; hits.clear()
    }

    fun frame(violations: List<Violation>) {
        frames++
        for (v in violations) {
            if (v.key in notForm) continue
            hits[v.key] = (hits[v.key] ?: 0) + 1
        }
    }

    fun closeRep(e: RepEvent, repViolations: List<Violation> = emptyList()): RepForm {
        val penalties = HashMap<String, Float>()
        // max(frames, 1) avoids division by zero when closeRep comes before any frame.
        val total = max(frames, 1)
        for ((k, n) in hits) {
            val severity = (n.toFloat() / total).coerceIn(0f, 1f)
            // The penalty ranges from 10 to 40. For example, 6 hits in 20 frames gives severity
            // 0.3 and a penalty of 19.
            penalties[k] = 10f + 30f * severity
        }
        for (v in repViolations) {
            if (v.key in notForm) continue
            // Rep-level violations get a flat 20. putIfAbsent keeps the frame-based penalty when a
            // key has both.
            penalties.putIfAbsent(v.key, 20f)
        }
        val sorted = penalties.entries.sortedByDescending { it.value }
        val issues = sorted.map { it.key }
        // For example, penalties of 19 and 20 give a score of 61.
        var score = (100f - penalties.values.sum()).coerceIn(0f, 100f).toInt()
        val label: String
        if (e.count > 0) {
            label = when {
                score >= 90 -> "标准"
                score >= 70 -> "小问题"
                else -> "明显变形"
            }
        } else {
            label = "半程未计数"
            // A rep with a non-positive count is capped at 60.
            score = min(score, 60)
        }
        val rf = RepForm(e.count, score, label, issues, issues.firstOrNull())
        reps.add(rf)
        // Resetting here starts the next rep's counting window.
        frames = 0
        hits.clear()
        return rf
    }

    fun last(): RepForm? = reps.lastOrNull()

    fun summary(): SessionSummary {
        val valid = reps.filter { it.counted }
        val c = HashMap<String, Int>()
        // Issue counts include uncounted reps, while the averages use only counted ones.
        for (r in reps) for (k in r.issues) c[k] = (c[k] ?: 0) + 1
        val top = c.maxByOrNull { it.value }?.key
        return SessionSummary(
            valid.size,
            reps.count { !it.counted },
            valid.count { it.label == "标准" },
            valid.count { it.label == "小问题" },
            valid.count { it.label == "明显变形" },
            if (valid.isEmpty()) 0f else (valid.map { it.score }.average().toFloat()),
            c,
            top,
        )
    }
}
