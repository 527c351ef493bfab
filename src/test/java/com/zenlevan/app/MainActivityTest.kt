/*
 * Runs MainActivity end to end under Robolectric on a written pose recording. Five squat frames a
 * quarter second apart, with knee angles from 170 down to 90 and back, go to a temp file. The
 * "poses" property points at that file only while setup runs onResume, which is when the camera
 * reads it. Idling the main looper then delivers every posted frame, so the test can check the
 * count, the spoken praise and that a button tap resets the read-out.
 */
package com.zenlevan.app

import android.os.Looper
import android.widget.Button
import com.zenlevan.app.coach.squat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test fun coachesARecordedSquatThenSwitchesToTheCurl() {
        val poses = File.createTempFile("squat", ".poses")
        poses.writeText(listOf(170f, 130f, 90f, 130f, 170f).mapIndexed { i, a ->
            "${i * 0.25f} " + squat(a).pts.joinToString(" ") { "${it.x} ${it.y} ${it.vis}" }
        }.joinToString("\n"))
        System.setProperty("poses", poses.path)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The camera reads the property only in start, so clearing it after setup keeps other
        // tests from seeing the file.
        System.clearProperty("poses")
        // The last frame is posted at 1 s, so two seconds of idling delivers all five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(R.style.Theme_ZenleVan, activity.packageManager.getActivityInfo(activity.componentName, 0).theme)
        assertEquals("com.zenlevan.app:style/Theme.ZenleVan", activity.resources.getResourceName(0x7f0d010a))
        val screen = activity.window.decorView
        assertTrue(screenText(screen), screenText(screen).contains("深蹲  1"))
        assertEquals(listOf("这个动作很标准"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList)

        screen.touchables.filterIsInstance<Button>().first { it.text == "二头弯举" }.performClick()
        // screenText walks children top to bottom, so the button labels come first. After the
        // switch, the read-out line names the curl with a count of 0.
        assertTrue(screenText(screen), screenText(screen).startsWith("深蹲\n二头弯举\n二头弯举  0"))
    }
}
