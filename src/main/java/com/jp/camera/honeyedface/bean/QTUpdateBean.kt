/*
 * Gson fills these nullable fields from the app/config answer; missing fields stay null.
 */
package com.jp.camera.honeyedface.bean

/** Remote config answer: status 1 = found, configValue = JSON of [QTUpdateInfoBean]. */
class QTUpdateBean {
    var status: Int? = null
    var configValue: String? = null
}
