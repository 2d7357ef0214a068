/*
 * Binds each SpecialItem to a row with a checkbox, a name and an editable amount field. Binding
 * copies isCheck, name and account into the views. A TextWatcher kept in the field's tag writes
 * edits back into that same item's account, which the owning screen later sums.
 */
package com.jp.camera.honeyedface.ui.tax

import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.camera.honeyedface.R

class ATSpecialItemAdapter : BaseQuickAdapter<SpecialItem, BaseViewHolder>(R.layout.at_special_item_layout_rcv_item) {
    override fun convert(holder: BaseViewHolder, item: SpecialItem) {
        //设置滑动时item保持checkBox的状态
        val tv_account = holder.getView<EditText>(R.id.tv_account)
        // Rows are recycled, so the previous item's watcher must come off before the setText
        // below. Otherwise that text change, and any later typing, would be written into the wrong
        // item.
        if (tv_account.tag != null && tv_account.tag is TextWatcher) {
            tv_account.removeTextChangedListener(tv_account.getTag() as TextWatcher)
        }
        val cb_select = holder.getView<CheckBox>(R.id.cb_select)
        cb_select.isChecked = item.isCheck
        holder.setText(R.id.tv_item_name,item.name)
        holder.setText(R.id.tv_account,item.account.toString())
        if (item.isCheck) {
            holder.setBackgroundResource(R.id.tv_account, R.mipmap.shape_rect_red)
        } else {
            // Resource 0 clears the background for unticked rows, so a recycled row does not keep
            // the red border.
            holder.setBackgroundResource(R.id.tv_account, 0)
        }

        // Position 5 is the sixth row, the last of the six items the selection screen supplies, so
        // its divider is hidden. Every other row shows the divider again after recycling.
        if (holder.adapterPosition == 5){
            holder.setGone(R.id.v_line,true)
        }else{
            holder.setVisible(R.id.v_line,true)
        }
        var watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var saleaccount = s.toString()
                // Clearing the field sets the amount to 0; otherwise the loop parses the text into
                // the item's account.
                if (saleaccount.length == 0) {
                    item.account = 0
                } else {
                    for (i in 0..saleaccount.length - 1) {
                        var c = saleaccount.get(i)
                        if (!c.equals("0")) {
                            if (i == 0) {
                                item.account = saleaccount.substring(i).toInt()
                            } else {
                                var rest = saleaccount.removeRange(0, i).toString()
                                if (rest.isNullOrEmpty()) {
                                    item.account = 0
                                } else {
                                    item.account = rest.toInt()
                                }
                            }
                            break
                        } else {
                            if (i == saleaccount.length - 1 && c.equals("0")) {
                                item.account = 0
                            }
                        }
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        tv_account.addTextChangedListener(watcher)
        // The tag keeps this watcher so the next bind of this view can remove it.
        tv_account.setTag(watcher)
    }

}
