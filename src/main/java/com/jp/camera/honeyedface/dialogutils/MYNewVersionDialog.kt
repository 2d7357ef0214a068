/*
 * Shows a version number with its notes and opens downloadUrl in whatever app handles the view
 * intent. With mustUpdate, back and outside touches are ignored, the cancel button is hidden, and
 * update leaves the dialog open, so the user cannot get past it.
 */
package com.jp.camera.honeyedface.dialogutils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.jp.camera.honeyedface.R

/** New version notice: update opens the download address; a forced update cannot be closed. */
class MYNewVersionDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_new_version)
        // Also governs the back key, so a forced notice leaves only the update button to press.
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        findViewById<TextView>(R.id.tv_cancel).apply {
            visibility = if (mustUpdate) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            // Kept open when forced, so coming back from the download page shows the notice again.
            if (!mustUpdate) dismiss()
        }
    }
}
