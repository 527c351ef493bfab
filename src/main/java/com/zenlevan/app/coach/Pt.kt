package com.zenlevan.app.coach

/** A 2D pose landmark with a visibility weight. */
data class Pt(val x: Float, val y: Float, val vis: Float = 1f)
