/*
 * Explains a permission before it is asked for, on the base dialog's default tip layout; cancel
 * only closes, while sure closes and then calls the listener.
 */
package com.jp.camera.honeyedface.dialogutils

import android.content.Context
import android.widget.TextView
import com.jp.camera.honeyedface.R

/**
 * Tells why a permission is needed. type 1 is the camera, 2 is storage.
 */
class MYPermissionsTipDialog(context: Context, val type: Int) : MYBaseDialog(context) {

    interface OnSelectQuitListener {
        fun sure()
    }

    private var listener: OnSelectQuitListener? = null

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_dialog_title).text = "权限申请"
        // type 1 gives the camera text; any other value gives the storage text.
        findViewById<TextView>(R.id.tv_dialog_content).text =
            if (type == 1) "拍照需要使用相机权限，请允许后继续" else "保存照片需要存储权限，请允许后继续"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.sure()
        }
    }
}
