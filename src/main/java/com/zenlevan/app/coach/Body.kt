/*
 * Holds one frame's landmark points for completeness and visibility checks.
 */
package com.zenlevan.app.coach

/** One frame of body landmarks. */
class Body(val pts: List<Pt>) {
    val ok: Boolean get() = pts.size >= 33

    /** Minimum visibility across the landmark indices in [idx]. */
    fun vis(vararg idx: Int): Float {
        // minOf throws when no index is given.
        return idx.minOf { pts[it].vis }
    }
}
