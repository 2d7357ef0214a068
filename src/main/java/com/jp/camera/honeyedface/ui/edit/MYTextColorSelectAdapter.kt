/*
 * Draws each palette entry as an oval filled with its colour and rings the entry whose isSelect is
 * true. A null isSelect counts as not chosen.
 */
package com.jp.camera.honeyedface.ui.edit

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.camera.honeyedface.R

/** Text (and brush, see MYDrawPaintSelectAdapter) colour palette; the chosen colour is ringed. */
class MYTextColorSelectAdapter : BaseQuickAdapter<TextColorBean, BaseViewHolder>(R.layout.item_edit_color) {
    override fun convert(holder: BaseViewHolder, item: TextColorBean) {
        val dot = GradientDrawable()
        dot.shape = GradientDrawable.OVAL
        dot.setColor(Color.parseColor(item.colorStr))
        // The thin light grey edge keeps a dot visible when its colour matches the background.
        dot.setStroke(1, Color.LTGRAY)
        holder.getView<View>(R.id.view_color).background = dot
        if (item.isSelect == true) {
            holder.getView<View>(R.id.fl_color).setBackgroundResource(R.drawable.edit_color_ring)
        } else {
            // Holders are reused, so the ring must be cleared explicitly, or a reused row would
            // keep the previous row's ring.
            holder.getView<View>(R.id.fl_color).background = null
        }
    }
}
