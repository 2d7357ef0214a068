package com.jp.camera.honeyedface.bean

/**
 * Answer of the AI image effect calls: [image] is the base64 of the result picture, absent when the
 * platform reports an error.
 */
data class ComicBean(val log_id: Long, val image: String?)
