/*
 * Unlock prompt for one effect: the title names the effect by type, and the try and unlock buttons
 * show only when their flags allow. Each button closes the dialog before calling the listener, so
 * the caller carries out the unlock or the free try.
 */
package com.jp.camera.honeyedface.dialogutils

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jp.camera.honeyedface.R

/**
 * Asks to unlock effect type for today (sure) or, while isFreeTime, to use the one free try.
 */
class MYUseSpecialEffectDialog(
    context: Context,
    private val type: Int,
    private val isShowSure: Boolean,
    private val isFreeTime: Boolean
) : MYBaseDialog(context) {

    interface OnSelectQuitListener {
        fun sure()
        fun tryIt()
    }

    private var listener: OnSelectQuitListener? = null

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }

    override fun init() {
        // type 1 to 5 pick a title; every other value, 0 included, gets the dehaze title.
        findViewById<TextView>(R.id.tv_dialog_title).text = when (type) {
            1 -> "人像漫画"
            2 -> "图像拉伸修复"
            3 -> "图像无损放大"
            4 -> "风格转换"
            5 -> "图像增强"
            else -> "图像去雾"
        }
        findViewById<TextView>(R.id.tv_dialog_content).text = "解锁后今天可以不限次数使用该特效"
        // With both flags false only the cancel button remains.
        findViewById<TextView>(R.id.tv_dialog_try).visibility = if (isFreeTime) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_dialog_sure).visibility = if (isShowSure) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_dialog_sure).text = "解锁使用"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.sure()
        }
        findViewById<TextView>(R.id.tv_dialog_try).setOnClickListener {
            dismiss()
            listener?.tryIt()
        }
    }
}
