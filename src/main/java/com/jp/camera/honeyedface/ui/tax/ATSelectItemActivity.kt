/*
 * Lets the user tick deduction items and edit their amounts, then returns how many were ticked and
 * their total. itemList holds six SpecialItem entries that ATSpecialItemAdapter shows and edits in
 * place. Row taps flip isCheck, and both the back arrow and the system back button run finishItem,
 * which sums the ticked entries into the result.
 */
package com.jp.camera.honeyedface.ui.tax

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appcore.support.base.common.utils.ClickEventHelper
import com.common.base.ui.util.StatusBarHelper
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import java.util.concurrent.TimeUnit
import launcher.base.common.internals.ActivityStarter
import rx.android.schedulers.AndroidSchedulers

class ATSelectItemActivity : MYBaseActivity() {
    var specialItemAdapter: ATSpecialItemAdapter? = null
    /**
     * These objects are shared with the adapter, which writes typed amounts straight into them, so
     * finishItem sums the edited values rather than the starting ones.
     */
    var itemList = arrayListOf<SpecialItem>(
        SpecialItem("子女教育", 1000, false),
        SpecialItem("继续教育", 400, false),
        SpecialItem("大病医疗", 0, false),
        SpecialItem("住房贷款利息", 1000, false),
        SpecialItem("住房租金", 1500, false),
        SpecialItem("赡养老人", 2000, false)
    )



    override fun setLayoutId(): Int = R.layout.at_select_item

    /**
     * specialItemAdapter is only created in initV, so this setup takes effect only if initV has
     * already run; otherwise the ?. calls are skipped and the list stays empty.
     */
    override fun initD() {
        specialItemAdapter?.setNewInstance(itemList)
        specialItemAdapter?.setOnItemClickListener { adapter, view, position ->
            itemList[position].isCheck = !itemList[position].isCheck
            // Rebinding every row redraws each checkbox and the red border on the amount field
            // from the new isCheck.
            specialItemAdapter?.notifyDataSetChanged()
        }
    }


    override fun initV(savedInstanceState: Bundle?) {
        val rl_top = findViewById<RelativeLayout>(R.id.rl_tax_top)
        StatusBarHelper.applyStatusBarPadding(this, rl_top)
        StatusBarHelper.setLightStatusBar(this, true)
       findViewById<ImageView>(R.id.iv_back).setOnClickListener {
           finishItem()
       }

        val tv_item_explain = findViewById<TextView>(R.id.tv_item_explain)
        val onEvent = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                ActivityStarter.start(this@ATSelectItemActivity, ATItemExplainActivity::class.java)
            }
        }
        // Ignore repeated clicks within two seconds
        RxView.clicks(tv_item_explain).throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe {
            ClickEventHelper.handleClick(onEvent, it)
        }
        findViewById<RecyclerView>(R.id.rcv_special_item).layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                //禁止RecyclerView自身滑动效果
                return false
            }
        }
        specialItemAdapter = ATSpecialItemAdapter()
        findViewById<RecyclerView>(R.id.rcv_special_item).adapter = specialItemAdapter
    }

    /**
     * super is not called; finishItem sets the result and ends the activity itself, so backing out
     * always returns RESULT_OK.
     */
    override fun onBackPressed() {
        finishItem()
    }

    /**
     * Example: with the first item (1000) and the fifth (1500) ticked and unedited, count is 2 and
     * sum is 2500. With nothing ticked, both are 0.
     */
    private fun finishItem() {
        var count =0
        var sum =0
        itemList.forEach {
            if (it.isCheck){
                count ++
                sum +=it.account
            }
        }
        var intent = Intent()
        intent.putExtra("count",count)
        intent.putExtra("sum",sum)
        setResult(RESULT_OK, intent)
        finish()
    }

}
