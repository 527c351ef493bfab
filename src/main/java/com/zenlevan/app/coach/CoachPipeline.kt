/*
 * Turns each body frame into a Status by extracting the exercise's metrics, smoothing them,
 * counting reps and checking rules. process must get frames in time order, because the counter,
 * the smoother and the form tracker all keep state between calls. Frame rules are checked on every
 * processed frame. Rep rules are checked only when the counter returns an event, which also closes
 * a RepForm that is kept as the latest rep until reset.
 */
package com.zenlevan.app.coach

/**
 * Runs the full coaching brain: extract angles -> smooth -> count reps ->
 * judge every frame -> judge every rep. Feed it frames in order.
 */
class CoachPipeline(exercise: ExerciseDef = SQUAT) {

    private var last: RepForm? = null

    var exercise: ExerciseDef = exercise

    /** Change the active exercise from a clean slate (counts + judgments reset). */
    fun switchTo(ex: ExerciseDef) {
        exercise = ex
        counter = RepCounter(ex)
        form = FormTracker(ex)
        reset()
    }

    private var counter = RepCounter(this.exercise)
    private var form = FormTracker(this.exercise)
    private val ema = Ema()

    fun reset() {
        counter.reset()
        form.reset()
        ema.reset()
        last = null
    }

    /** The set so far, over every rep and attempt since the last reset. */
    fun summary(): SessionSummary = form.summary()

    fun process(body: Body, t: Float): Status {
        val raw = exercise.extract(body)
        // A missing side counts as -1, so the frame returns raw metrics and skips smoothing,
        // counting and judging.
        if ((raw["side"] ?: -1f) < 0f) {
            return Status(t, counter.count, counter.phase, raw,
                emptyList(), emptyList(), null, last, false)
        }

        // side and visibility are kept out of the average; visibility is put back raw, or 0 if
        // absent.
        val angles = ema.apply(raw.filterKeys { it != "side" && it != "visibility" })
            .toMutableMap().also { it["visibility"] = raw["visibility"] ?: 0f }

        // The counter gets the raw count angle, not the smoothed one; a missing angle is fed as 0.
        val ev = counter.feed(raw[exercise.countAngle] ?: 0f, t)
        val repV = if (ev != null) repViolations(ev) else emptyList()

        // Uses the phase after this frame was fed, and records it before any rep is closed.
        val fv = frameViolations(angles, counter.phase)
        form.frame(fv)

        val closed = ev?.let { e -> form.closeRep(e, repV).also { last = it } }

        return Status(t, counter.count, counter.phase, angles, fv, repV, closed, last)
    }

    // ---- rule evaluation -------------------------------------------------

    private fun frameViolations(angles: Map<String, Float>, phase: String): List<Violation> {
        // A rule with phase "any" applies in every phase; a metric absent from angles skips the
        // rule.
        return exercise.rules
            .filter { it.scope == "frame" }
            .mapNotNull { r ->
                if (r.phase != "any" && r.phase != phase) return@mapNotNull null
                val value = angles[r.metric] ?: return@mapNotNull null
                if (fires(r, value)) Violation(r.key, r.message, value, r.threshold) else null
            }
    }

    private fun repViolations(e: RepEvent): List<Violation> {
        // A rule stays silent until count reaches minCount, and an unknown metric name is skipped.
        return exercise.rules
            .filter { it.scope == "rep" && e.count >= it.minCount }
            .mapNotNull { r ->
                val value = when (r.metric) {
                    "duration"  -> e.duration
                    "angle_min" -> e.angleMin
                    "angle_max" -> e.angleMax
                    else -> return@mapNotNull null
                }
                if (fires(r, value)) Violation(r.key, r.message, value, r.threshold) else null
            }
    }

    /**
     * A cmp other than "gt" means "below", and a value equal to the threshold never fires; with
     * "lt" and threshold 90, 85 fires.
     */
    private fun fires(r: Rule, value: Float) =
        if (r.cmp == "gt") value > r.threshold else value < r.threshold
}
