// Stand-in for BaseRecyclerViewAdapterHelper 3.x's child-view click listener (the 3.x line is not
// served by Maven Central).
package com.chad.library.adapter.base.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

fun interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
