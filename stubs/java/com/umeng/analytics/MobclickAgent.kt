// Plain stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served by Maven
// Central): analytics is not collected here; the calls only let the app run.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    enum class PageMode { AUTO }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {}

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {}
}
