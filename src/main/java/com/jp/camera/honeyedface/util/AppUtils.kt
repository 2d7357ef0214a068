/*
 * Holds app-wide helpers: a notification manager that must be assigned before it is read, the
 * channel name from the manifest meta-data, and a blocking token request. fetchAccessToken posts
 * the client credentials as a form to the server's oauth/2.0/token path, parses the JSON reply and
 * writes the token through PrefsStore, where later screens read it back by the same key.
 */
package com.jp.camera.honeyedface.util

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.app.MYMyApplication
import common.utils.PrefsStore
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * App-wide utility: the notification manager, the distribution channel and the
 * fetch of the AI platform's access token.
 */
object AppUtils {

    /**
     * As a lateinit, reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var notificationManager: NotificationManager

    // Credentials of the AI platform account (placeholders, like the analytics key).
    private const val API_KEY = "YOUR_AI_API_KEY"
    private const val SECRET_KEY = "YOUR_AI_SECRET_KEY"

    /** The distribution channel: the UMENG_CHANNEL meta-data of the manifest, "official" when absent. */
    fun channelName(context: Context): String {
        // Without GET_META_DATA the metaData bundle is null, and every build would report
        // "official".
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: "official"
    }

    /**
     * Fetches an access token of the AI platform and stores it as "access_token", where the effect and
     * translation screens read it. Blocking: run it off the main thread. A failed fetch keeps the old one.
     */
    fun fetchAccessToken() {
        val baseUrl = MYMyApplication.CONTEXT.getString(R.string.server_base_url)
        val body = FormBody.Builder()
            .add("grant_type", "client_credentials")
            .add("client_id", API_KEY)
            .add("client_secret", SECRET_KEY)
            .build()
        val request = Request.Builder().url(baseUrl + "oauth/2.0/token").post(body).build()
        try {
            // use closes the response, and its body, on every path, including the exceptions
            // caught below.
            OkHttpClient().newCall(request).execute().use { response ->
                val token = JSONObject(response.body!!.string()).optString("access_token")
                if (response.isSuccessful && token.isNotEmpty()) {
                    PrefsStore.put("access_token", token)
                }
            }
        } catch (e: IOException) {
        } catch (e: JSONException) {
        }
    }
}
