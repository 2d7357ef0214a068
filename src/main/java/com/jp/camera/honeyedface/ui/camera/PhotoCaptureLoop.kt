/*
 * Runs a burst of captures from a coroutine, calling back into the fragment for each shot.
 */
package com.jp.camera.honeyedface.ui.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.jp.camera.honeyedface.R
import kotlinx.coroutines.delay

class PhotoCaptureLoop(
    private val fragment: HomeCameraMYFragment
) {
    // Takes one picture per second, photographTimes times in a row.
    suspend fun run() {
        // A photographTimes of zero or less takes no picture.
        for (i in 0 until fragment.photographTimes) {
            // The wait comes before each shot, so three shots land at about one, two and three
            // seconds.
            delay(1000)
            // The preview is shown again before each shot because SetPreviewHiddenRunnable hides
            // it.
            fragment.view!!.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
            fragment.takePictureAndSaveImage(i)
        }
    }
}
