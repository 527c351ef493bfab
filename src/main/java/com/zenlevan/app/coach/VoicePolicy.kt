/*
 * Picks at most one spoken cue per Status, in a fixed order: a visibility hint, then rep feedback,
 * then a milestone every fifth rep, all sharing one time gap.
 */
package com.zenlevan.app.coach

/**
 * Turns the on-device live Status into spoken cues with frequency limits so it never nags.
 * Returns a phrase to speak, or null.
 */
class VoicePolicy(
    private val minGapSeconds: Float = 15f,
    private val repGapSeconds: Float = 6f,    // min gap between any two spoken cues
) {
    /**
     * Starts far in the past so the first cue always passes the gap check.
     */
    private var lastAny = -1e9f
    /**
     * Last count announced, so each multiple of five is handled only once.
     */
    private var lastCountMilestone = 0

    fun onStatus(s: Status, t: Float): String? {
        // 1) 看不清全身：给姿态提示
        if (!s.visible) {
            return if (t - lastAny >= repGapSeconds) {
                lastAny = t
                "请站到镜头里，侧对摄像头"
            } else null
        }
        // 2) 刚完成一个动作：评价
        val rf = s.repForm
        if (rf != null) {
            val msg = if (rf.label == "标准") "这个动作很标准" else rf.worst?.let { ruleMessage(it) } ?: "这个动作有点问题"
            // A throttled rep cue returns null and does not fall through to the milestone check.
            if (t - lastAny >= repGapSeconds) { lastAny = t; return msg }
            return null
        }
        // 3) 计数里程碑
        if (s.count > 0 && s.count % 5 == 0 && s.count != lastCountMilestone) {
            // Recorded before the gap check, so with a 6s gap a milestone at t=3 after a cue at
            // t=0 is dropped and never retried.
            lastCountMilestone = s.count
            if (t - lastAny >= repGapSeconds) { lastAny = t; return "已经${s.count}个，继续保持" }
        }
        return null
    }

    private fun ruleMessage(key: String): String = when (key) {
        "depth" -> "再蹲深一点，大腿接近平行"
        "knee_fwd" -> "膝盖别超过脚尖太多"
        "elbow_drift" -> "手肘夹在身体两侧"
        "lean" -> "背部挺直"
        "swing" -> "别晃身体借力"
        "height" -> "再举高一点"
        "pace" -> "慢一点，控制节奏"
        "visibility" -> "请侧对镜头"
        else -> "注意动作质量"
    }
}
