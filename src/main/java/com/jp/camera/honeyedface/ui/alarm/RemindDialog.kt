/*
 * Shows a message dialog with one button that dismisses it. The overrides give the base dialog its
 * layout, a 0.8f width scale and no enter or exit animations.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.dialogutils.MYBaseDialog

import common.ext.clicks

class RemindDialog(context: Context, var message:String) : MYBaseDialog(context) {

    override fun init() {
        // Reads the message once here, so changing it afterwards leaves the shown text unchanged.
        findViewById<TextView>(R.id.dialog_remind_message).text = message
        findViewById<TextView>(R.id.dialog_remind_i_know).clicks {
            dismiss()
        }
    }

    override fun setWidthScale() = 0.8f

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun getContentViewId() = R.layout.dialog_remind
}
