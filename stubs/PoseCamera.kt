/*
 * Stand-in for the camera and its pose detector, a device that can't run here. It plays a pose
 * recording from the file that the system property "poses" names, one frame a line: the time in
 * seconds, then 33 landmarks as x, y and visibility. Each frame is handed on at its time on the
 * main thread, as a live detector would; a line with fewer than 33 landmarks is a frame where
 * nobody was found.
 */
package com.zenlevan.app

import android.os.Handler
import android.os.Looper
import com.zenlevan.app.coach.Pt
import java.io.File

class PoseCamera(private val onPose: (List<Pt>, Float) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())

    fun start() {
        val path = System.getProperty("poses") ?: return
        for (line in File(path).readLines().filter { it.isNotBlank() }) {
            val n = line.trim().split(Regex("\\s+")).map { it.toFloat() }
            val pts = n.drop(1).chunked(3).filter { it.size == 3 }.map { Pt(it[0], it[1], it[2]) }
            handler.postDelayed({ onPose(pts, n[0]) }, (n[0] * 1000).toLong())
        }
    }

    fun stop() = handler.removeCallbacksAndMessages(null)
}
