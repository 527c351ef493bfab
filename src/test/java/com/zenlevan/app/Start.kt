/*
 * The start: runs MainActivity under Robolectric, the app's host, on the pose recording that
 * -Dposes names, then prints the screen's text and every line that was spoken.
 */
package com.zenlevan.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        println(screenText(activity.window.decorView))
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList.forEach { println("说：$it") }
    }
}

/** Every text on the screen, top to bottom. */
fun screenText(v: View): String = when (v) {
    is TextView -> v.text.toString()
    is ViewGroup -> (0 until v.childCount).map { screenText(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("\n")
    else -> ""
}
