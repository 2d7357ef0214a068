/*
 * Request body of the feedback call; content is its one field, left out of the JSON while null.
 */
package com.jp.camera.honeyedface.bean

class Feedback(var content: String? = null)
