/*
 * Holds one form rule: a keyed message tied to a metric comparison.
 */
package com.zenlevan.app.coach

data class Rule(
    val key: String,
    val message: String,
    val metric: String,
    val cmp: String,
    val threshold: Float,
    val scope: String,
    val phase: String = "any",
    val minCount: Int = 0,
)
