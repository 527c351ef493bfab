/*
 * Builds pose frames for the tests from a few joint positions; every other landmark is barely seen.
 */
package com.zenlevan.app.coach

import kotlin.math.cos
import kotlin.math.sin

fun frame(vararg placed: Pair<Int, Pt>): Body {
    val pts = MutableList(33) { Pt(0f, 0f, 0.1f) }
    for ((i, p) in placed) pts[i] = p
    return Body(pts)
}

/** The point [len] away at [deg] degrees from straight down (180 is straight up), clearly seen. */
private fun Pt.at(len: Float, deg: Float): Pt {
    val r = Math.toRadians(deg.toDouble())
    return Pt(x + len * sin(r).toFloat(), y + len * cos(r).toFloat(), 0.9f)
}

/** A left-side squat frame with the knee bent to [knee] degrees and the torso leaning [lean]. */
fun squat(knee: Float, lean: Float = 0f): Body {
    val k = Pt(0.5f, 0.7f, 0.9f)
    val hip = k.at(0.2f, knee)
    return frame(L_KNEE to k, L_ANKLE to k.at(0.2f, 0f), L_HIP to hip, L_SHOULDER to hip.at(0.3f, 180f - lean))
}

/** A left-side curl frame with the elbow bent to [elbow] degrees and the torso leaning [lean]. */
fun curl(elbow: Float, lean: Float = 0f): Body {
    val hip = Pt(0.5f, 0.6f, 0.9f)
    val sh = hip.at(0.3f, 180f - lean)
    val el = sh.at(0.2f, 0f)
    return frame(L_HIP to hip, L_SHOULDER to sh, L_ELBOW to el, L_WRIST to el.at(0.2f, 180f - elbow))
}

/** Processes one frame every quarter second from [t0] and returns every Status. */
fun CoachPipeline.feed(vararg angles: Float, t0: Float = 0f, body: (Float) -> Body = ::squat): List<Status> =
    angles.mapIndexed { i, a -> process(body(a), t0 + i * 0.25f) }
