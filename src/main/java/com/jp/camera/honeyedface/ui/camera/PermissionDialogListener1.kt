/*
 * Handles the confirm button of the permission tip dialog: depending on mode, it either retries
 * the fragment's own permission request or sends the user to the system settings screen.
 */
package com.jp.camera.honeyedface.ui.camera

import com.jp.camera.honeyedface.dialogutils.MYPermissionsTipDialog
import vendor.app.core.common.permission.PermissionUtils

class PermissionDialogListener1(
    private val mode: Int,
    private val fragment: HomeCameraMYFragment,
    private val type: Int,
    private val isShowVideo: Boolean
) : MYPermissionsTipDialog.OnSelectQuitListener {
    override fun sure() {
        // Mode 1 retries with the same type and isShowVideo; any other mode value opens settings.
        if (mode == 1) {
            fragment.checkAndRequestPermission(type, isShowVideo)
        } else {
            PermissionUtils.openPermissionSettings(fragment.requireActivity())
        }
    }
}
