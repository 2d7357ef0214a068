/*
 * Sets up process-wide services and runs a one-second countdown timer that talks to the rest of
 * the app through EventBus. onCreate initializes MMKV in every process. Only in the main process
 * does it go on to start Koin, create the notification channel, register lifecycle observers, join
 * EventBus and, after consent, start Umeng. TimerState events handled on the main thread start,
 * pause or stop timerHandler. Each tick of that handler lowers timerRemaining, copies the new
 * state into Config.timerState and posts it on the bus. When the app goes to the background, a
 * running timer is handed to a service, and TimerStopService is posted when the app returns.
 */
package com.jp.camera.honeyedface.app

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import appkit.common.base.core.di.AppModules
import appkit.common.base.core.util.ActivityStack
import appkit.common.base.core.util.AppPrefs
import com.jp.camera.honeyedface.ui.alarm.Config
import com.jp.camera.honeyedface.ui.alarm.ReminderActivityTT
import com.jp.camera.honeyedface.ui.alarm.TimerState
import com.jp.camera.honeyedface.ui.alarm.TimerStopService
import com.jp.camera.honeyedface.ui.alarm.startTimerService
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.jp.camera.honeyedface.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import com.jp.camera.honeyedface.util.AppUtils
import common.utils.PrefsStore
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

class MYMyApplication : Application(), LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Seconds left on the countdown. It is set by the Start handler and lowered once by each tick
     * of timerHandler.
     */
    var timerRemaining = 0

    /**
     * Compared with currentProcessName() in onCreate; any process with a different name skips most
     * of the setup.
     */
    private val mainProcessName = "com.jp.camera.honeyedface"

    /**
     * Bound to the main looper, so ticks, bus posts and the reminder activity launch all run on
     * the UI thread, the same thread the MAIN-mode subscribers use.
     */
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            msg.let {
                when(it.what)
                {
                    100 ->
                    {
                        // Clears any queued tick first, so only the one re-posted at the end of
                        // this branch stays pending; without this, a second Start would run two
                        // timers at once.
                        removeMessages(100)
                        timerRemaining--
                        if (timerRemaining < 0) {
                            return
                        }
                        if (timerRemaining > 0) {
                            TimerState.Running(timerRemaining).let {timerStateRunning ->
                                EventBus.getDefault().post(timerStateRunning)
                                Config.timerState = timerStateRunning
                            }
                        } else if (timerRemaining == 0) {
                            // Finish path: sets the end flag, records and posts the Finish state,
                            // asks the background service to stop, then opens ReminderActivityTT.
                            Config.timerEnd = true
                            TimerState.Finish(timerRemaining).let {timeFinish ->
                                Config.timerState = timeFinish
                                EventBus.getDefault().post(timeFinish)
                                EventBus.getDefault().post(TimerStopService)
                                Intent(this@MYMyApplication, ReminderActivityTT::class.java).let { intent ->
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            }
                        }
                        // Re-posts itself after one second. After a Finish tick, this schedules
                        // one more tick, which hits the negative check above.
                        sendEmptyMessageDelayed(100, 1000)
                    }
                }
            }
        }
    }
    /**
     * ProcessLifecycleOwner sends ON_STOP when the whole app leaves the foreground, not once per
     * activity. Only a Running countdown is passed to the service.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        //App in background
        Log.e("application,","application onAppBackgrounded")
        if (Config.timerState is TimerState.Running)
            startTimerService(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {
        // App in foreground
        Log.e("application,","application onAppForegrounded")
        // Posted every time the app returns to the foreground, so a service started while in the
        // background is told to stop. Meanwhile timerHandler keeps counting in this process.
        EventBus.getDefault().post(TimerStopService)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        // MultiDex must be installed here, before onCreate loads classes from secondary dex files.
        MultiDex.install(base)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // An activity is added to the shared stack when it is resumed, not when it is created.
        ActivityStack.getInstance().activities.add(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStack.getInstance().let {
            // Removes the destroyed activity from the shared stack, but only if it is listed
            // there.
            if (it.activities.contains(activity)) {
                it.activities.remove(activity)
                activity.finish()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that the companion get() works; reading CONTEXT before this line throws,
        // because it uses Delegates.notNull.
        CONTEXT = applicationContext

        MMKV.initialize(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = currentProcessName()
            // From Android P on, each non-main process that uses WebView needs its own data
            // directory suffix. The package name is the main process name.
            if (getPackageName() != processName) WebView.setDataDirectorySuffix(processName!!)
        }
        // Secondary processes stop here, so Koin, EventBus and the timer wiring exist only in the
        // main process.
        if (!TextUtils.equals(
                mainProcessName,
                currentProcessName()
            )
        ) {
            return
        }
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@MYMyApplication)
            modules(AppModules.modules)
        }
        // Kept in AppUtils for use elsewhere. Notifications posted on this channel must use the id
        // Notifa.
        AppUtils.notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel("Notifa", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            AppUtils.notificationManager.createNotificationChannel(channel)
            notification = Notification()
            notification.`when` = System.currentTimeMillis()
            notification.audioStreamType = Notification.STREAM_DEFAULT // 系统默认
        } else {
            notification = Notification()
            notification.`when` = System.currentTimeMillis()
            notification.audioStreamType = Notification.STREAM_DEFAULT // 系统默认
        }

        // Registering itself routes onActivityResumed and onActivityDestroyed into ActivityStack.
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)



        // Needed for the onMessageEvent subscribers below; onTerminate unregisters it.
        EventBus.getDefault().register(this)

        PrefsStore.put("dst_chl" , AppUtils.channelName(this))
        // Analytics start here only when agreement_status in app_config is true; otherwise
        // initUmeng is left to another caller.
        if(AppPrefs.get("app_config").prefs.getBoolean("agreement_status", false))
            initUmeng()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Idle) {
        Log.e("application,","application timer Idle")
        Config.timerState = state
        timerHandler.removeCallbacksAndMessages(null)
    }

    override fun onTerminate() {
        EventBus.getDefault().unregister(this)
        timerHandler.removeCallbacksAndMessages(null)
        super.onTerminate()
    }

    fun currentProcessName() : String? {
        // On P and later this uses the platform API. Earlier versions read /proc/self/cmdline and
        // return null if the read or parse throws, including when the file is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        var processName: String? = null
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            val s = reader.readLine()
            // trims leading and trailing chars <= ' ' (the cmdline is NUL padded)
            var startFound = 0
            var start = 0
            // The scan has two phases. It first moves start past leading chars with code <= 32,
            // then moves end back past trailing ones. Example: "app\0\0" gives start 0 and end 2,
            // so the result is "app".
            var end = s.length - 1
            while (start <= end) {
                val ch = if (startFound == 0) s[start] else s[end]
                val isBlank = ch.toInt() <= 32
                if (startFound == 0) {
                    if (!isBlank) {
                        startFound = 1
                    } else {
                        start++
                    }
                } else if (!isBlank) {
                    break
                } else {
                    end--
                }
            }
            processName = s.subSequence(start, end + 1).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            reader?.close()
        }
        return processName
    }
    companion object {

        /**
         * Set in onCreate; reading it earlier throws IllegalStateException.
         */
        var CONTEXT: Context by Delegates.notNull()

        fun get(): Context = CONTEXT
    }


    fun initUmeng()
    {
        // preInit runs before init, and both get the same channel name. Page collection mode and
        // multi-process events are configured after init.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY",  AppUtils.channelName(this))
        UMConfigure.init(
            this, "YOUR_UMENG_APP_KEY",  AppUtils.channelName(this),
            UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)


        UMConfigure.setProcessEvent(true);//支持多进程打点
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Start) {
        Log.e("application,","application timer Start")
        timerRemaining = state.duration
        timerHandler.sendEmptyMessageDelayed(100,1000)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Finished) {
        Log.e("application,","application timer Finished")
        Config.timerState = state
        timerHandler.removeCallbacksAndMessages(null)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Pause) {
        Log.e("application,","application timer Pause")
        // Pause is only a request; this answers it by posting Paused with the same duration. The
        // handler below then stores that state and stops the ticks.
        EventBus.getDefault().post(TimerState.Paused(event.duration))
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Paused) {
        Log.e("application,","application timer Paused")
        Config.timerState = state
        timerHandler.removeCallbacksAndMessages(null)
    }
}
