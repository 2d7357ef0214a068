/*
 * Binds each sticker resource id straight into the row's image view. The id is the whole item, so
 * the same value fits StickerView.addResouceId.
 */
package com.jp.camera.honeyedface.ui.edit

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.camera.honeyedface.R

/** Sticker strip: one mipmap id per item. */
class MYStickerSelectAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_edit_sticker) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<ImageView>(R.id.iv_sticker).setImageResource(item)
    }
}
