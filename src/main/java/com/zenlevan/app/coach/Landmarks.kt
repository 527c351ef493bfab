/*
 * Holds the landmark indices and the VIS_MIN visibility threshold shared by the exercise code,
 * plus angle3 for joint angles.
 */
package com.zenlevan.app.coach

import kotlin.math.acos
import kotlin.math.hypot

// ---------------------------------------------------------------------------
// 关键点索引与角度计算。
// ---------------------------------------------------------------------------

// MediaPipe Pose 标准索引
const val L_SHOULDER = 11; const val R_SHOULDER = 12
const val L_ELBOW = 13; const val R_ELBOW = 14
const val L_WRIST = 15; const val R_WRIST = 16
const val L_HIP = 23; const val R_HIP = 24
const val L_KNEE = 25; const val R_KNEE = 26
const val L_ANKLE = 27; const val R_ANKLE = 28

/**
 * The same threshold decides side selection and triggers the visibility rules.
 */
const val VIS_MIN = 0.55f

// 以 b 为顶点的 a-b-c 夹角（度）；任一边过短时返回 180
fun angle3(a: Pt, b: Pt, c: Pt): Float {
    val v1x = a.x - b.x; val v1y = a.y - b.y
    val v2x = c.x - b.x; val v2y = c.y - b.y
    val n1 = hypot(v1x, v1y)
    val n2 = hypot(v2x, v2y)
    // A near-zero vector has no direction, so the angle is reported as straight.
    if (n1 < 1e-9f || n2 < 1e-9f) return 180f
    // Clamping keeps rounding from pushing the cosine past ±1, which would make acos return NaN.
    // For example, a=(1,0), b=(0,0), c=(0,1) gives cos 0 and an angle of 90.
    val cosv = ((v1x * v2x + v1y * v2y) / (n1 * n2)).coerceIn(-1f, 1f)
    return Math.toDegrees(acos(cosv).toDouble()).toFloat()
}
