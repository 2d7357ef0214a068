package com.jp.camera.honeyedface.ui.translate

/** data part of the picture translation answer; [pasteImg] is the base64 of the translated picture. */
data class TranslationResponse(val pasteImg: String?)

/** The picture translation answer: [code] 0 means success. */
data class TranslationResult(val code: Int, val data: TranslationResponse?)
