/*
 * Update details read from QTUpdateBean.configValue; the fields match MYNewVersionDialog's
 * parameters and may each be null.
 */
package com.jp.camera.honeyedface.bean

class QTUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
