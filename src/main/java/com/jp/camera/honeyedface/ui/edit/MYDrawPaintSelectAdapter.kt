package com.jp.camera.honeyedface.ui.edit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.camera.honeyedface.R

/** Brush colour palette; the chosen colour is ringed. */
class MYDrawPaintSelectAdapter : BaseQuickAdapter<TextColorBean, BaseViewHolder>(R.layout.item_edit_color) {
    override fun convert(holder: BaseViewHolder, item: TextColorBean) {
        bindColor(holder, item)
    }
}
