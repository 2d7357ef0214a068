/*
 * Body that MainRepository posts to app/config; Gson leaves null fields out of the JSON.
 */
package com.jp.camera.honeyedface.bean

class QTUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
