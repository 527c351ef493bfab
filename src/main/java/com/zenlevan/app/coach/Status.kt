/*
 * Snapshot of live workout analysis: time, rep count, phase, joint angles, frame and rep
 * violations, and rep form results.
 */
package com.zenlevan.app.coach

data class Status(
    val t: Float,
    val count: Int,
    val phase: String,
    val angles: Map<String, Float>,
    val frameViolations: List<Violation>,
    val repViolations: List<Violation>,
    val repForm: RepForm? = null,
    val lastForm: RepForm? = null,
    val visible: Boolean = true,          // pose quality gate: false = hint, don't judge
)
