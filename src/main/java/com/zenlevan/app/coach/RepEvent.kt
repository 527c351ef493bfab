package com.zenlevan.app.coach

/** A rep or attempt: its count (0 for an attempt), duration in seconds, and angle range. */
data class RepEvent(val count: Int, val duration: Float, val angleMin: Float, val angleMax: Float)
