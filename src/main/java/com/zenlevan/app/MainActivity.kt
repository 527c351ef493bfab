/*
 * The app's one screen: a button for each exercise, and the coach's live read-out of every pose
 * frame from the camera, with its cues spoken aloud.
 */
package com.zenlevan.app

import android.app.Activity
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zenlevan.app.coach.Body
import com.zenlevan.app.coach.CoachPipeline
import com.zenlevan.app.coach.EXERCISES
import com.zenlevan.app.coach.Pt
import com.zenlevan.app.coach.Status
import com.zenlevan.app.coach.VoicePolicy
import java.util.Locale

/**
 * The activity keeps one CoachPipeline and one VoicePolicy for its whole life, and both carry
 * state from frame to frame. PoseCamera calls onPose for each detected frame, and exercise buttons
 * switch the same pipeline in place.
 */
class MainActivity : Activity() {
    private val pipeline = CoachPipeline()
    private val voice = VoicePolicy()
    private val camera = PoseCamera(::onPose)
    private lateinit var tts: TextToSpeech
    private lateinit var screen: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The engine starts up asynchronously, so the Chinese locale is set only once it reports
        // SUCCESS; if start-up fails, the language is left unchanged.
        tts = TextToSpeech(this) { if (it == TextToSpeech.SUCCESS) tts.language = Locale.CHINESE }
        screen = TextView(this)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // There is one button per entry in EXERCISES, in the map's order. A click switches the
        // pipeline and redraws with no Status, so the count shows 0 and the phase is blank until
        // the next frame arrives.
        for (ex in EXERCISES.values) {
            root.addView(Button(this).apply {
                text = ex.name
                setOnClickListener { pipeline.switchTo(ex); show(null) }
            })
        }
        root.addView(screen)
        setContentView(root)
        show(null)
    }

    override fun onResume() {
        super.onResume()
        // Frames flow only between resume and pause, so no pose reaches the pipeline while the
        // screen is hidden.
        camera.start()
    }

    override fun onPause() {
        camera.stop()
        super.onPause()
    }

    override fun onDestroy() {
        tts.shutdown()
        super.onDestroy()
    }

    /**
     * Frames whose Body is not ok are dropped here. The screen then keeps its last read-out and
     * nothing is spoken. t is the recording's time in seconds, which the pipeline and voice use
     * for timing.
     */
    private fun onPose(pts: List<Pt>, t: Float) {
        val body = Body(pts)
        if (!body.ok) return
        val s = pipeline.process(body, t)
        show(s)
        // VoicePolicy returns null when nothing should be said. QUEUE_ADD queues a cue behind any
        // speech still playing rather than cutting it off, and the cue text also serves as the
        // utterance id.
        voice.onStatus(s, t)?.let { tts.speak(it, TextToSpeech.QUEUE_ADD, null, it) }
    }

    // 动作名、计数与阶段；上一次的评分；本帧的违规提示；本组小结
    private fun show(s: Status?) {
        // The summary is read again on every draw, so a switch shows the set totals at once. A
        // missing score becomes null and is dropped by listOfNotNull, and no violations gives an
        // empty line that the filter removes. The average score is truncated by toInt.
        val sum = pipeline.summary()
        screen.text = listOfNotNull(
            "${pipeline.exercise.name}  ${s?.count ?: 0}  ${s?.phase.orEmpty()}".trim(),
            s?.lastForm?.let { "${it.score}分  ${it.label}" },
            s?.let { (it.frameViolations + it.repViolations).joinToString("\n") { v -> v.message } },
            "本组：${sum.reps}个，标准${sum.standard}，小问题${sum.minor}，变形${sum.bad}，半程${sum.attempts}，平均${sum.avgScore.toInt()}分",
        ).filter { it.isNotEmpty() }.joinToString("\n")
    }
}
