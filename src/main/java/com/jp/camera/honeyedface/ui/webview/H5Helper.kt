/*
 * Starts the in-app web screen, passing the page address and the title as the extras that
 * WebMYActivity reads when it sets up its views.
 */
package com.jp.camera.honeyedface.ui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.jp.camera.honeyedface.R

/** Opens the app server's page for a key (server base URL + "h5/" + key) in [WebMYActivity]. */
object H5Helper {
    fun showWeb(context: Context, key: String, title: String, flag: Int) {
        val intent = Intent(context, WebMYActivity::class.java)
            .putExtra(WebMYActivity.EXTRA_URL, context.getString(R.string.server_base_url) + "h5/" + key)
            .putExtra(WebMYActivity.EXTRA_TITLE, title)
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task; an Activity caller keeps the page in its own task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
