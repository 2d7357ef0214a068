/*
 * One-button photo tips on the default tip layout: the cancel button is hidden and the other
 * button only closes the dialog, reporting nothing back.
 */
package com.jp.camera.honeyedface.dialogutils

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jp.camera.honeyedface.R

/** How to take a picture that suits the effects. */
class MYTakeCameraUseDialog(context: Context) : MYBaseDialog(context) {

    override fun init() {
        findViewById<TextView>(R.id.tv_dialog_title).text = "拍摄小贴士"
        findViewById<TextView>(R.id.tv_dialog_content).text = "请正对镜头，光线充足，五官清晰无遮挡，效果更好"
        findViewById<TextView>(R.id.tv_dialog_cancel).visibility = View.GONE
        findViewById<TextView>(R.id.tv_dialog_sure).text = "我知道了"
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener { dismiss() }
    }
}
