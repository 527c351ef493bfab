/*
 * Counts reps from a time-ordered stream of joint angles, using separate flexion and extension
 * thresholds from ExerciseDef so that jitter near one threshold can't flip the phase. A full swing
 * from extended to flexed and back yields a counted RepEvent. A shallower swing that passes
 * attemptMax but never reaches flexMax yields an event with count 0.
 */
package com.zenlevan.app.coach

import kotlin.math.max
import kotlin.math.min

// Two file-private durations in seconds: the shortest attempt and the shortest rep that count.
private const val ATTEMPT_FLEX_SECONDS = 0.15f
private const val MIN_FLEX_SECONDS = 0.35f

/** Hysteresis state machine that counts reps and hands back a RepEvent. */
class RepCounter(private val ex: ExerciseDef) {
    var phase = "extended"          // "extended" | "flexed"
        private set
    var count = 0
        private set
    private var downT: Float? = null
    private var lastComplete: Float? = null
    private var angleMin: Float? = null     // deepest flexion angle this rep
    private var angleMax: Float? = null     // most extended angle this rep

    // Attempted-but-incomplete excursions (didn't reach flexion).
    private var attemptT: Float? = null
    private var attemptMin: Float? = null

    fun reset() {
        count = 0; phase = "extended"
        downT = null; lastComplete = null
        angleMin = null; angleMax = null
        attemptT = null; attemptMin = null
    }

    /** Feed the angle + time; returns a RepEvent when a rep or attempt completes, else null. */
    fun feed(angle: Float, t: Float): RepEvent? {
        // Entering flexion discards any pending attempt, so a swing that deepens past flexMax
        // becomes a rep rather than an attempt.
        if (phase != "flexed" && angle <= ex.flexMax) {
            phase = "flexed"; downT = t
            angleMin = angle; angleMax = angle
            attemptT = null; attemptMin = null
            return null
        }
        if (phase == "flexed") {
            angleMin = angleMin?.let { min(it, angle) } ?: angle
            angleMax = angleMax?.let { max(it, angle) } ?: angle
            if (angle >= ex.extMin) {
                val dur = t - (downT ?: t)
                phase = "extended"; downT = null
                val mn = angleMin ?: angle; val mx = angleMax ?: angle
                angleMin = null; angleMax = null
                // Some returns are dropped: those that finish under 0.35 s, and those ending less
                // than minRepSeconds after the last counted rep. For example, with minRepSeconds
                // 0.5 and the last rep at 10.0 s, a rep ending at 10.3 s is rejected, yet the
                // phase still resets to extended.
                val debounced = lastComplete != null && (t - lastComplete!!) < ex.minRepSeconds
                if (dur >= MIN_FLEX_SECONDS && !debounced) {
                    lastComplete = t; count += 1
                    return RepEvent(count, dur, mn, mx)
                }
            }
            return null
        }
        // extended: consider it an attempt if it swung below the attempt threshold but never reached flexion
        if (attemptT == null && angle <= ex.attemptMax) {
            attemptT = t; attemptMin = angle
        } else if (attemptT != null) {
            attemptMin = attemptMin?.let { min(it, angle) } ?: angle
            if (angle >= ex.extMin) {
                val dur = t - attemptT!!
                val mn = attemptMin ?: angle
                attemptT = null; attemptMin = null
                if (dur >= ATTEMPT_FLEX_SECONDS) return RepEvent(0, dur, mn, angle)  // count = 0 -> not a real rep
            }
        }
        return null
    }
}
