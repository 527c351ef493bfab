/*
 * Defines the squat and curl exercises. Each one pairs an angle function with a list of Rule
 * entries. The angle function turns a Body into a map of named metrics, and the rules refer to
 * those metric names. Both angle functions first pick the side whose landmarks are more visible.
 * If neither side reaches VIS_MIN, they return NO_BODY, so callers should check "side" before
 * reading the angle keys. EXERCISES indexes the definitions by key.
 */
package com.zenlevan.app.coach

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max

// ---------------------------------------------------------------------------
// 动作注册表：各动作的阈值与规则定义。
// ---------------------------------------------------------------------------

private const val VIS_MSG_SQUAT = "请侧对镜头站远一点，让全身入镜"
private const val VIS_MSG_CURL = "请侧对镜头，让手臂入镜"

/**
 * Only "side" and "visibility" are present here, with no angle or lean keys.
 */
private val NO_BODY: Map<String, Float> = mapOf("side" to -1f, "visibility" to 0f)

// 深蹲角度：用可见度高的那侧算角度
private fun legSide(b: Body): Int? {
    val left = b.vis(L_HIP, L_KNEE, L_ANKLE)
    val right = b.vis(R_HIP, R_KNEE, R_ANKLE)
    if (max(left, right) < VIS_MIN) return null
    // 0 means left and 1 means right, and a tie goes to the left. For example, left 0.6 and right
    // 0.5 gives 0, while both at 0.5 gives null.
    return if (left >= right) 0 else 1
}

fun squatAngles(b: Body): Map<String, Float> {
    val s = legSide(b)
    if (s == null) return NO_BODY
    // The destructured names must follow the listOf order: hip, knee, ankle, shoulder.
    val (hipI, kneeI, ankleI, shI) = if (s == 0) listOf(L_HIP, L_KNEE, L_ANKLE, L_SHOULDER) else listOf(R_HIP, R_KNEE, R_ANKLE, R_SHOULDER)
    val hip = b.pts[hipI]; val knee = b.pts[kneeI]; val ankle = b.pts[ankleI]
    val sh = b.pts[shI]
    // The opposite shoulder and hip are used only for the torso-length midpoints.
    val oSh = b.pts[if (shI == L_SHOULDER) R_SHOULDER else L_SHOULDER]
    val oHip = b.pts[if (hipI == L_HIP) R_HIP else L_HIP]
    // 躯干前倾：肩-髋连线与竖直线的夹角
    val lean = abs(Math.toDegrees(atan2(sh.x - hip.x, hip.y - sh.y).toDouble()).toFloat())
    // 膝超脚尖的水平偏移，除以躯干长做归一化
    val torsoLen = hypot((sh.x + oSh.x) - (hip.x + oHip.x), (sh.y + oSh.y) - (hip.y + oHip.y)) / 2f
    // The 1e-6 floor avoids division by zero. A knee offset of 0.09 over a torso of 0.3 gives
    // 0.30, which is exactly the knee_fwd rule's threshold.
    val kneeFwd = abs(knee.x - ankle.x) / max(torsoLen, 1e-6f)
    val vis = b.vis(hipI, kneeI, ankleI, shI)
    // "side" is 1 for either side; it only separates a measured body from NO_BODY's -1.
    return mapOf("side" to 1f, "knee_deg" to angle3(hip, knee, ankle), "torso_lean" to lean, "knee_fwd" to kneeFwd, "visibility" to vis)
}

/**
 * The knee_fwd, torso_lean and visibility rule keys match squatAngles output. angle_min and
 * duration do not come from squatAngles.
 */
val SQUAT = ExerciseDef(
    "squat", "深蹲", "knee_deg", 95f, 160f, 125f, 0.5f, ::squatAngles,
    listOf(
        Rule("depth", "再蹲深一点，大腿接近平行地面", "angle_min", "gt", 95f, "rep"),
        Rule("knee_fwd", "膝盖别超过脚尖太多，重心往后收", "knee_fwd", "gt", 0.30f, "frame"),
        Rule("lean", "背部挺直，上半身别前倾太多", "torso_lean", "gt", 45f, "frame"),
        Rule("visibility", VIS_MSG_SQUAT, "visibility", "lt", VIS_MIN, "frame"),
        // 节奏：单次（一下蹲起）超 10 秒 → 过慢
        Rule("pace", "动作放慢一点，下蹲和站起都控制在两秒左右", "duration", "gt", 10f, "rep"),
    ),
)

// 弯举角度：用可见度高的那侧手臂；upper_arm = 肘-肩-髋的夹角
fun curlAngles(b: Body): Map<String, Float> {
    val s = armSide(b)
    if (s == null) return NO_BODY
    val (shI, elbowI, wristI, hipI) = if (s == 0) listOf(L_SHOULDER, L_ELBOW, L_WRIST, L_HIP) else listOf(R_SHOULDER, R_ELBOW, R_WRIST, R_HIP)
    val sh = b.pts[shI]; val el = b.pts[elbowI]; val wr = b.pts[wristI]; val hip = b.pts[hipI]
    val upper = angle3(el, sh, hip) // 肘-肩-髋：大臂夹角（躯干在肩部的夹角）
    // Same lean formula as the squat, measured on the chosen arm's side.
    val lean = abs(Math.toDegrees(atan2(sh.x - hip.x, hip.y - sh.y).toDouble()).toFloat())
    val vis = b.vis(shI, elbowI, wristI, hipI)
    return mapOf("side" to 1f, "elbow_deg" to angle3(sh, el, wr), "upper_arm" to upper, "torso_lean" to lean, "visibility" to vis)
}

private fun armSide(b: Body): Int? {
    // The side is picked without the hip, even though curlAngles then reads the hip.
    val left = b.vis(L_SHOULDER, L_ELBOW, L_WRIST)
    val right = b.vis(R_SHOULDER, R_ELBOW, R_WRIST)
    if (max(left, right) < VIS_MIN) return null
    return if (left >= right) 0 else 1
}

/**
 * The curl's torso_lean limit of 12 is far stricter than the squat's 45.
 */
val CURL = ExerciseDef(
    "curl", "二头弯举", "elbow_deg", 75f, 150f, 105f, 0.30f, ::curlAngles,
    listOf(
        Rule("height", "再举高一点，前臂贴近大臂", "angle_min", "gt", 75f, "rep"),
        Rule("swing", "别晃身体借力，站稳了再举", "torso_lean", "gt", 12f, "frame"),
        Rule("elbow_drift", "手肘别往前跑，夹在身体两侧", "upper_arm", "gt", 50f, "frame"),
        Rule("pace", "动作放慢一点，举起和放下都控制节奏", "duration", "gt", 10f, "rep"),
        Rule("visibility", VIS_MSG_CURL, "visibility", "lt", VIS_MIN, "frame"),
    ),
)

/**
 * associateBy keeps the last definition if two share a key.
 */
val EXERCISES: Map<String, ExerciseDef> = listOf(SQUAT, CURL).associateBy { it.key }

/**
 * Unknown keys throw IllegalStateException rather than returning null.
 */
fun getExercise(key: String): ExerciseDef =
    EXERCISES[key] ?: error("未定义的动作: $key")
