/*
 * BaseQuickAdapter that binds each file path to one image row; Glide loads the path into iv_puzzle
 * off the main thread, and a recycled row's new load replaces the old request.
 */
package com.jp.camera.honeyedface.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.camera.honeyedface.R

/** The pictures of the long image, one under the other, by file path. */
class MYPuzzleAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_puzzle_my) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(holder.itemView.context).load(item).into(holder.getView<ImageView>(R.id.iv_puzzle))
    }
}
