/*
 * Lets the user pick a city from a fast-scroll list and hands the choice back to the caller.
 * CityData.cityItems is shown through ATCityAdapter below one inflated header row. Tapping a city
 * returns it in the "CityBean" extra with RESULT_OK and closes the screen; the back arrow closes
 * it without setting a result.
 */
package com.jp.camera.honeyedface.ui.tax

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.base.ui.util.StatusBarHelper
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

class ATSelectCityActivity : MYBaseActivity() {
    override fun setLayoutId(): Int = R.layout.at_select_city

    override fun initD() {
    }

    var cityItems: List<CityItem>? = null


    override fun initV(savedInstanceState: Bundle?) {
        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.applyStatusBarPadding(this, rl_top)
        StatusBarHelper.setLightStatusBar(this, true)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "所在地"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        var header = LayoutInflater.from(this).inflate(R.layout.item_hot_header, null)
        findViewById<ContactListViewImpl>(R.id.listview).addHeaderView(header)

        cityItems = CityData.cityItems
        // cityItems must be non-null and a MutableList at runtime, or the !! and the cast throw
        // here.
        val adapter = ATCityAdapter(this, R.layout.at_city_item_layout, cityItems!! as MutableList<CityItem>)
        findViewById<ContactListViewImpl>(R.id.listview).isFastScrollEnabled = true
        findViewById<ContactListViewImpl>(R.id.listview).adapter = adapter

        findViewById<ContactListViewImpl>(R.id.listview).setOnItemClickListener { parent, view, position, id ->
            if (position ==0){
                return@setOnItemClickListener
            }
            var intent = Intent()
            intent.putExtra("CityBean", CityData.getCityList().get(position-1))
            setResult(RESULT_OK, intent)
            finish()
        }
    }

}
