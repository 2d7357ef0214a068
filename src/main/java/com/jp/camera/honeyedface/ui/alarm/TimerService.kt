/*
 * Runs the timer as a foreground service that exists only to hold a notification while it is
 * running. On Android O and above, each start creates the "Notifa" channel, builds a notification
 * from a blank Notification's fields and calls startForeground; below O a start does nothing. The
 * service registers with the default EventBus in onCreate and unregisters in onDestroy. Posting a
 * TimerStopService event during that time stops it on the main thread. It cannot be bound and is
 * not restarted after being killed.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import androidx.core.app.NotificationCompat
import notification.compat.action.ActionBundler

// 计时器前台服务
class TimerService : Service() {
    /**
     * The shared default bus instance is used, so a TimerStopService posted from any component
     * reaches this service while it is registered.
     */
    private val bus = EventBus.getDefault()

    /**
     * Returning null means the service cannot be bound; it is controlled only by start intents and
     * the stop event.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @SuppressLint("ForegroundServiceType")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Android 8.0 及以上以前台服务方式运行并显示通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id changes on each start and falls in 1..10000 (foreground ids must not be 0),
            // e.g. a time ending in ...123456 gives 3457.
            val notificationId = (System.currentTimeMillis() % 10000).toInt() + 1
            // Creating the channel on every start is allowed; for an id that already exists, the
            // platform keeps the channel and its original importance.
            val mChannel = NotificationChannel(
                "Notifa", "timer_news", NotificationManager.IMPORTANCE_HIGH
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                mChannel
            )

            val mActions: MutableList<NotificationCompat.Action> = ArrayList()
            val mInvisibleActions: MutableList<NotificationCompat.Action> = ArrayList()

            // The builder copies its fields from a blank Notification (with the app icon as small
            // icon), so most settings end up zero or null.
            val n = Notification()
            n.`when` = System.currentTimeMillis()
            n.audioStreamType = Notification.STREAM_DEFAULT
            // The app icon becomes the small icon through setSmallIcon below; a foreground
            // notification needs a valid small icon.
            n.icon = applicationInfo.icon
            val mPersonList: MutableList<String> = ArrayList()
            val mExtras: MutableList<Any> = ArrayList()
            val mBundleExtras = Bundle()
            val builder: Notification.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id passed here must match the channel created above, or the
                // notification cannot be posted on O and above.
                builder = Notification.Builder(application, "Notifa")
            } else {
                builder = Notification.Builder(application)
            }

            // Because the blank Notification has no flags, the ongoing, only-alert-once and
            // auto-cancel options are all false. Title, text and content intent are null, so
            // tapping the notification opens nothing.
            builder.setWhen(n.`when`)
                .setSmallIcon(n.icon, n.iconLevel)
                .setContent(n.contentView)
                .setTicker(n.tickerText, null)
                .setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags and Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags and Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags and Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(n.defaults)
                .setContentTitle(null)
                .setContentText(null)
                .setContentInfo(null)
                .setContentIntent(null)
                .setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(
                    null, ((n.flags and Notification.FLAG_HIGH_PRIORITY) != 0)
                )
                .setLargeIcon(null as Bitmap?)
                .setNumber(0)
                .setProgress(0, 0, false)

            // On O and above, the channel's importance decides how the notification is shown
            // rather than this priority.
            builder.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(Notification.PRIORITY_DEFAULT)

            for (action: NotificationCompat.Action in mActions) {
                val act = Notification.Action.Builder(
                    action.iconCompat?.toIcon(), null, null
                )
                val actionExtras = Bundle()
                actionExtras.putBoolean("android.support.allowGeneratedReplies", false)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    act.setAllowGeneratedReplies(false)
                }
                actionExtras.putInt(
                    "android.support.action.semanticAction", 0
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    act.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    act.setContextual(false)
                }
                actionExtras.putBoolean("android.support.action.showsUserInterface", false)
                act.addExtras(actionExtras)
                builder.addAction(act.build())
            }

            // This shows the timestamp taken from n.when when the service started.
            builder.setShowWhen(true)

            builder.setLocalOnly(false)
                .setGroup(null)
                .setGroupSummary(false)
                .setSortKey(null)

            // Private visibility with a null public version hides the notification's content on a
            // secure lock screen.
            builder.setCategory(null)
                .setColor(Notification.COLOR_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(null)
                .setSound(n.sound, n.audioAttributes)

            for (s: String in mPersonList) {
                builder.addPerson(s)
            }
            var bundle: Bundle? = null
            if (mInvisibleActions.size > 0) {
                bundle = Bundle()
                var invisibleBundle = bundle.getBundle("android.car.EXTENSIONS")
                if (invisibleBundle == null) {
                    invisibleBundle = Bundle()
                }
                val invisibleActions = Bundle()
                for (i in 0 until mInvisibleActions.size) {
                    invisibleActions.putBundle(
                        i.toString(), ActionBundler.toBundle(mInvisibleActions.get(i))
                    )
                }
                invisibleBundle.putBundle("invisible_actions", invisibleActions)
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle.putBundle("android.car.EXTENSIONS", invisibleBundle)
                mBundleExtras.putBundle("android.car.EXTENSIONS", invisibleBundle)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setExtras(bundle).setRemoteInputHistory(null as Array<CharSequence>?)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A timeout of 0 leaves the notification posted until the service leaves the
                // foreground.
                builder.setBadgeIconType(Notification.BADGE_ICON_NONE)
                    .setShortcutId(null)
                    .setTimeoutAfter(0)
                    .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL)
                // The argument is the non-empty channel id literal, so this branch always runs and
                // clears the sound, defaults, lights and vibration set earlier in the chain.
                if (!TextUtils.isEmpty("Notifa")) {
                    builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // This lets the system attach its own suggested actions to the notification on Q
                // and above.
                builder.setAllowSystemGeneratedContextualActions(true)
                builder.setBubbleMetadata(null)
            }

            @Suppress("NotificationPermission") val notifyN: Notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifyN = builder.build()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notifyN = builder.build()
                if (0 != 0) {
                    if (notifyN.getGroup() != null && (notifyN.flags and Notification.FLAG_GROUP_SUMMARY) != 0 && 0 == 2
                    ) {
                        notifyN.sound = null
                        notifyN.vibrate = null
                        notifyN.defaults = notifyN.defaults and Notification.DEFAULT_SOUND.inv()
                            .and(Notification.DEFAULT_VIBRATE.inv())
                    }
                    if (notifyN.getGroup() != null && (notifyN.flags and Notification.FLAG_GROUP_SUMMARY) == 0 && 0 == 1
                    ) {
                        notifyN.sound = null
                        notifyN.vibrate = null
                        notifyN.defaults = notifyN.defaults and Notification.DEFAULT_SOUND.inv()
                            .and(Notification.DEFAULT_VIBRATE.inv())
                    }
                }
            } else {
                builder.setExtras(mBundleExtras)
                notifyN = builder.build()
                if (0 != 0) {
                    if (notifyN.getGroup() != null && (notifyN.flags and Notification.FLAG_GROUP_SUMMARY) != 0 && 0 == 2
                    ) {
                        notifyN.sound = null
                        notifyN.vibrate = null
                        notifyN.defaults = notifyN.defaults and Notification.DEFAULT_SOUND.inv()
                            .and(Notification.DEFAULT_VIBRATE.inv())
                    }
                    if (notifyN.getGroup() != null && (notifyN.flags and Notification.FLAG_GROUP_SUMMARY) == 0 && 0 == 1
                    ) {
                        notifyN.sound = null
                        notifyN.vibrate = null
                        notifyN.defaults = notifyN.defaults and Notification.DEFAULT_SOUND.inv()
                            .and(Notification.DEFAULT_VIBRATE.inv())
                    }
                }
            }

            // The notification stays attached to the service until stopForeground is called in
            // stopService.
            startForeground(notificationId, notifyN)
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY
    }

    /**
     * On O and above, stopForeground(true) first removes the notification and the foreground
     * state; stopSelf then ends the service.
     */
    private fun stopService() {
        // 关闭定时器服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
        // Called without a start id, stopSelf stops the service even if newer start requests
        // arrived.
        stopSelf()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread. Any TimerStopService posted while the
     * service is registered stops it, whatever start triggered it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerStopService) {
        stopService()
    }

    override fun onCreate() {
        super.onCreate()
        // Registering in onCreate, before any onStartCommand, means a stop event posted right
        // after a start can already be received.
        bus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps the bus from delivering events to, or holding on to, a destroyed
        // service.
        bus.unregister(this)
    }
}
