package com.jp.camera.honeyedface.ui.edit

/** Brush colour palette: the same list as the text colours; the chosen colour is ringed. */
typealias MYDrawPaintSelectAdapter = MYTextColorSelectAdapter
