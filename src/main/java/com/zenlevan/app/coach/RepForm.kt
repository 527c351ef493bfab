/*
 * Holds one rep's grade; an index above zero marks it as counted, otherwise uncounted.
 */
package com.zenlevan.app.coach

/** Per-rep grading: score + a short label, and the issue keys that hit. */
data class RepForm(val index: Int, val score: Int, val label: String, val issues: List<String> = emptyList(), val worst: String? = null) {
    val counted: Boolean get() = index > 0
}
