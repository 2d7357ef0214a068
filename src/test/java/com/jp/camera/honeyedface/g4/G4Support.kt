package com.jp.camera.honeyedface.g4

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.MainActivity
import org.junit.Assert.assertEquals
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Shared steps of the g4 tests: the app's main screen, throttled clicks, waiting for other threads. */
object G4Support {
    /** RxBinding clicks are throttled to one per 2 s on the computation clock; this clock is moved by hand. */
    val clock = TestScheduler()

    fun useTestClock() = RxJavaHooks.setOnComputationScheduler { clock }

    fun reset() {
        RxJavaHooks.reset()
        stopKoin()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks a throttled view after its throttle window has passed. */
    fun tap(view: View) {
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        view.performClick()
        idle()
    }

    fun startMain(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Starts the activity of an intent another screen started, as the system would. */
    fun <T : Activity> follow(intent: Intent, cls: Class<T>): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            // moves the looper clock too, so layout passes (and Glide's wait for a view's size) can run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    fun layout(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    fun tab1Entry(main: Activity, id: Int): Intent {
        main.findViewById<View>(id).performClick()
        shadowOf(main).nextStartedActivityForResult // started activities are listed twice; drop this one too
        return shadowOf(main).nextStartedActivity
    }

    val TAB_TAX = R.id.ll_four
}
