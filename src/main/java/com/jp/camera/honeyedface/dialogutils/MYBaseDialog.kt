/*
 * Template for the app's dialogs: subclasses give a layout, a width share and optional animators,
 * and fill their views in init. onCreate builds the window before init, so init can find its
 * views. onStart plays the enter animation every time the dialog shows, and dismiss waits for the
 * exit animation to end before the real dismissal.
 */
package com.jp.camera.honeyedface.dialogutils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.jp.camera.honeyedface.R

/**
 * Base dialog: shows getContentViewId() at setWidthScale() of the screen width, plays the enter and
 * exit animations on the content when given, then calls init(). Without overrides it is the tip
 * dialog: dialog_my_camera_tip at 0.8 of the width, without animations.
 */
abstract class MYBaseDialog(context: Context) : Dialog(context) {

    private var contentView: View? = null

    abstract fun init()
    open fun getContentViewId(): Int = R.layout.dialog_my_camera_tip
    open fun setEnterAnim(): AnimatorSet? = null
    open fun setExitAnim(): AnimatorSet? = null
    open fun setWidthScale(): Float = 0.8f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With a null parent the root's layout_width has no effect; the window size set below
        // decides the width.
        contentView = layoutInflater.inflate(getContentViewId(), null)
        setContentView(contentView!!)
        // Transparent window background, so only the layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is screen width times the scale, e.g. 1080px x 0.8 = 864px; height follows the
        // content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // Runs last, after the content is set, so subclasses find their views.
        init()
    }

    override fun onStart() {
        super.onStart()
        // setEnterAnim is asked on every start, and the set it returns is aimed at the content
        // view.
        setEnterAnim()?.apply {
            setTarget(contentView)
            start()
        }
    }

    override fun dismiss() {
        val exit = setExitAnim()
        if (exit == null) {
            super.dismiss()
            return
        }
        exit.setTarget(contentView)
        // The real dismissal runs only when the animation ends; until then the dialog stays on
        // screen.
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                superDismiss()
            }
        })
        exit.start()
    }

    /**
     * Calls Dialog.dismiss directly; calling this class's dismiss from the listener would start
     * the exit animation again.
     */
    private fun superDismiss() = super.dismiss()
}
