package com.zenlevan.app.coach

// ─────────────── session summary ───────────────

data class SessionSummary(
    val reps: Int = 0, val attempts: Int = 0,
    val standard: Int = 0, val minor: Int = 0, val bad: Int = 0,
    val avgScore: Float = 0f,
    val issueCounts: Map<String, Int> = emptyMap(),
    val topIssue: String? = null,
)
