package com.jp.camera.honeyedface.ui.edit

/** One palette colour ("#rrggbb") and whether it is the chosen one. */
data class TextColorBean(var isSelect: Boolean?, val colorStr: String)
