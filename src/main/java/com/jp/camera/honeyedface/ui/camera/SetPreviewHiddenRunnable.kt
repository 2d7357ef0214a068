/*
 * Runnable that swaps the live camera preview for a still image of the last saved picture.
 */
package com.jp.camera.honeyedface.ui.camera

import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.jp.camera.honeyedface.R
import com.bumptech.glide.Glide

class SetPreviewHiddenRunnable(
    private val fragment: HomeCameraMYFragment
) : Runnable {
    // Hides the live preview and shows the picture that was just saved.
    override fun run() {
        // The view is fetched with !!, so running this after the fragment's view is gone throws.
        fragment.view!!.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.INVISIBLE
        // The image is loaded from whatever savedUri holds when the runnable runs, not when it was
        // created.
        Glide.with(fragment.requireActivity())
            .load(fragment.savedUri)
            .into(fragment.view!!.findViewById<ImageView>(R.id.home_camera_image_show))
    }
}
