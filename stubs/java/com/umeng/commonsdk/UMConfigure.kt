// Plain stand-in for Umeng's com.umeng.commonsdk.UMConfigure (not served by Maven Central):
// nothing is sent anywhere; the calls only let the app run.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun preInit(context: Context, appKey: String?, channel: String?) {}

    @JvmStatic
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {}

    @JvmStatic
    fun setProcessEvent(enable: Boolean) {}
}
