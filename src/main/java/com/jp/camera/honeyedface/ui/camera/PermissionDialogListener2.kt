/*
 * Confirm handler for the permission tip dialog that branches on mode: retry the fragment's
 * permission check, or open the app's permission settings through PermissionUtils.
 */
package com.jp.camera.honeyedface.ui.camera

import com.jp.camera.honeyedface.dialogutils.MYPermissionsTipDialog
import vendor.app.core.common.permission.PermissionUtils

class PermissionDialogListener2(
    private val mode: Int,
    private val fragment: HomeCameraMYFragment,
    private val type: Int,
    private val isShowVideo: Boolean
) : MYPermissionsTipDialog.OnSelectQuitListener {
    override fun sure() {
        // Only mode 1 re-requests in the app; any other mode leads to the settings page.
        if (mode == 1) {
            fragment.checkAndRequestPermission(type, isShowVideo)
        } else {
            PermissionUtils.openPermissionSettings(fragment.requireActivity())
        }
    }
}
