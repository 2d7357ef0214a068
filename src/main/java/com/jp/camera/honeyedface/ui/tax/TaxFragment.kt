/*
 * Runs a two-page tax calculator screen: a ViewPager holds a monthly-salary page and a
 * year-end-award page, and the two tab buttons above it switch pages and show which one is
 * selected. The salary page collects a pre-tax salary, insurance and fund fields, a city and a
 * deduction total, then packs them into a TaxBean for ATTaxSalaryResultActivity. The award page
 * checks an award amount and a month's salary and passes both as intent extras to
 * ATTaxAwardsResultActivity. The city and deduction pickers are separate activities whose results
 * come back through onActivityResult, which fills the shared EditText and TextView fields and the
 * sum field.
 */
package com.jp.camera.honeyedface.ui.tax

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseFragment
import com.jp.camera.honeyedface.ui.mortgage.CheckNum

import java.util.concurrent.TimeUnit

import com.common.base.ui.util.StatusBarHelper
import appcore.support.base.common.utils.ClickEventHelper

/**
 * 个税计算器
 */
class TaxFragment : MYBaseFragment() {

    /**
     * Whether the ll_items list on the salary page is expanded. It starts false, so the first tap
     * on rl_select_item shows the list.
     */
    private var isShowItem: Boolean = false
    private var mAdapter: PagerAdapter? = null


    /**
     * Holds the two inflated pages for the adapter. The same View objects are added and removed on
     * each paging, so text typed on a page stays while the fragment keeps this list.
     */
    private val mViews: MutableList<View> = ArrayList()
    /**
     * These fields are filled in initFView so that onActivityResult can write city rates and the
     * selected-item summary into the salary page later.
     */
    private var tv_select_location: TextView? = null
    private var tv_select_item: TextView? = null
    private var et_personal_pension: EditText? = null
    private var et_unit_pension: EditText? = null
    private var et_personal_treatment: EditText? = null
    private var et_unit_treatment: EditText? = null
    private var et_personal_unemployment: EditText? = null
    private var et_unit_unemployment: EditText? = null
    private var et_personal_injury: EditText? = null
    private var et_unit_injury: EditText? = null
    private var et_personal_fertility: EditText? = null
    private var et_unit_fertility: EditText? = null
    private var et_personal_provident_fund: EditText? = null
    private var et_unit_provident_fund: EditText? = null
    /**
     * Deduction total from the item picker. It is nullable because getIntExtra is called through
     * data?, which yields null when no intent comes back. TaxBean creation falls back to 0 in that
     * case.
     */
    private var sum: Int? = 0

    /**
     * Clears the highlight from both tab buttons. Every caller runs this first and then highlights
     * one tab, so exactly one tab looks selected.
     */
    private fun updateDefault() {
        requireView().findViewById<TextView>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.black_33))
        requireView().findViewById<TextView>(R.id.tax_btn_two).setTextColor(resources.getColor(R.color.black_33))
        requireView().findViewById<TextView>(R.id.tax_btn_one).setBackgroundResource(0)
        requireView().findViewById<TextView>(R.id.tax_btn_two).setBackgroundResource(0)
    }

    override fun initFData() {
        // Opens on the salary page, matching the tab_btn_one highlight that initFView sets.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
    }

    override fun initFView() {
        StatusBarHelper.applyStatusBarPadding(requireContext(), requireView().findViewById<RelativeLayout>(R.id.rl_tax_top))
        requireView().findViewById<TextView>(R.id.tax_btn_one).setBackgroundResource(R.drawable.tab_selected)
        requireView().findViewById<TextView>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.white))
        // A tab click changes the page and also repaints the tabs. onPageSelected repaints them
        // too when the page really changes, so both paths end in the same state.
        requireView().findViewById<TextView>(R.id.tax_btn_one).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            updateDefault()
            requireView().findViewById<TextView>(R.id.tax_btn_one).setBackgroundResource(R.drawable.tab_selected)
            requireView().findViewById<TextView>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.white))
        }
        requireView().findViewById<TextView>(R.id.tax_btn_two).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            updateDefault()
            requireView().findViewById<TextView>(R.id.tax_btn_two).setBackgroundResource(R.drawable.tab_selected)
            requireView().findViewById<TextView>(R.id.tax_btn_two).setTextColor(resources.getColor(R.color.white))
        }
        // Both pages are inflated by hand, not from XML, because the adapter below serves them
        // from mViews.
        var inflater = LayoutInflater.from(requireContext())
        var tab01 = inflater.inflate(R.layout.layout_tax_one, null)
        var tab02 = inflater.inflate(R.layout.layout_tax_two, null)

        var ll_select_location = tab01.findViewById(R.id.ll_select_location) as LinearLayout
        var rl_select_item = tab01.findViewById(R.id.rl_select_item) as RelativeLayout
        var item_arrow = tab01.findViewById(R.id.item_arrow) as ImageView
        var ll_items = tab01.findViewById(R.id.ll_items) as LinearLayout
        tv_select_location = tab01.findViewById(R.id.tv_select_location) as TextView
        tv_select_item = tab01.findViewById(R.id.tv_select_item) as TextView
        et_personal_pension = tab01.findViewById(R.id.et_personal_pension) as EditText
        et_unit_pension = tab01.findViewById(R.id.et_unit_pension) as EditText
        et_personal_treatment = tab01.findViewById(R.id.et_personal_treatment) as EditText
        et_unit_treatment = tab01.findViewById(R.id.et_unit_treatment) as EditText
        et_personal_unemployment = tab01.findViewById(R.id.et_personal_unemployment) as EditText
        et_unit_unemployment = tab01.findViewById(R.id.et_unit_unemployment) as EditText
        et_personal_injury = tab01.findViewById(R.id.et_personal_injury) as EditText
        et_unit_injury = tab01.findViewById(R.id.et_unit_injury) as EditText
        et_personal_fertility = tab01.findViewById(R.id.et_personal_fertility) as EditText
        et_unit_fertility = tab01.findViewById(R.id.et_unit_fertility) as EditText
        et_personal_provident_fund = tab01.findViewById(R.id.et_personal_provident_fund) as EditText
        et_unit_provident_fund = tab01.findViewById(R.id.et_unit_provident_fund) as EditText

        // Toggles the deduction list and its arrow. The flag flips after the views change, so the
        // branch tests the state the list was in before the tap.
        rl_select_item.setOnClickListener {
            if (isShowItem) {
                item_arrow.setImageResource(R.mipmap.src_arrow_down)
                ll_items.visibility = View.GONE
            } else {
                item_arrow.setImageResource(R.mipmap.src_arrow_up)
                ll_items.visibility = View.VISIBLE
            }
            isShowItem = !isShowItem
        }
        // throttleFirst lets only the first click in each two-second window through, so a quick
        // double tap cannot open the picker twice.
        RxView.clicks(tv_select_location!!).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    ClickEventHelper.handleClick(object : ClickEventHelper.EventClickListener {
                        override fun onEventClick() {
                            val intent = Intent(requireContext(), ATSelectCityActivity::class.java)
                            // The request code lets onActivityResult tell this city result apart
                            // from the item-picker result.
                            startActivityForResult(intent, REQUEST_CODE_TAX_SELECT_CITY)
                        }
                    }, it)
                }
        // Same throttled pattern for the deduction picker. Its result sets sum and the
        // tv_select_item summary.
        RxView.clicks(tv_select_item!!).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    ClickEventHelper.handleClick(object : ClickEventHelper.EventClickListener {
                        override fun onEventClick() {
                            val intent = Intent(requireContext(), ATSelectItemActivity::class.java)
                            startActivityForResult(intent, REQUEST_CODE_TAX_SELECT_ITEM)
                        }
                    }, it)
                }
        var tax_btn_calculate_one = tab01.findViewById(R.id.bt_start_1) as View
        // Validates the pre-tax salary and, if it passes, opens the salary result screen.
        RxView.clicks(tax_btn_calculate_one).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    ClickEventHelper.handleClick(object : ClickEventHelper.EventClickListener {
                        override fun onEventClick() {
                            if (tab01.findViewById<EditText>(R.id.et_tax_before_salary).text.toString().length == 0) {
                                Toast.makeText(requireContext(), "请输入税前工资！", Toast.LENGTH_SHORT).show()
                            } else if (tab01.findViewById<EditText>(R.id.et_tax_before_salary).text.toString().toDoubleOrNull() == null) {
                                Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                            } else if (tab01.findViewById<EditText>(R.id.et_tax_before_salary).text.toString().toDouble() <= 0) {
                                Toast.makeText(requireContext(), "税前工资不能为0！", Toast.LENGTH_SHORT).show()
                            } else if (!CheckNum.isNumber(tab01.findViewById<EditText>(R.id.et_tax_before_salary).text.toString())) {
                                Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                            } else {
                                // The argument order must match the TaxBean constructor. The
                                // location is whatever tv_select_location shows, and sum is the
                                // last deduction total or 0. The insurance and fund fields go in
                                // as raw strings, and they can be empty.
                                val taxBean = TaxBean(
                                        tv_select_location?.text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_tax_before_salary).text.toString(),
                                        sum ?: 0,
                                        et_personal_pension?.text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_unit_pension).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_personal_treatment).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_unit_treatment).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_personal_unemployment).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_unit_unemployment).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_personal_injury).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_unit_injury).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_personal_fertility).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_unit_fertility).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_personal_provident_fund).text.toString(),
                                        tab01.findViewById<EditText>(R.id.et_unit_provident_fund).text.toString()
                                )
                                ATTaxSalaryResultActivity.actionStart(requireActivity(), taxBean)
                            }

                        }
                    }, it)

                }
        var tax_btn_calculate_two = tab02.findViewById(R.id.bt_start_2) as View
        // Award page: both inputs must pass the same chain as the salary page, award first and
        // then month salary, before the result activity opens.
        RxView.clicks(tax_btn_calculate_two).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    ClickEventHelper.handleClick(object : ClickEventHelper.EventClickListener {
                        override fun onEventClick() {
                            if (tab02.findViewById<EditText>(R.id.et_year_award).text.toString().length == 0) {
                                Toast.makeText(requireContext(), "请输入年终奖！", Toast.LENGTH_SHORT).show()
                            } else if (tab02.findViewById<EditText>(R.id.et_year_award).text.toString().toDoubleOrNull() == null) {
                                Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                            } else if (tab02.findViewById<EditText>(R.id.et_year_award).text.toString().toDouble() <= 0) {
                                Toast.makeText(requireContext(), "年终奖不能为0！", Toast.LENGTH_SHORT).show()
                            } else if (tab02.findViewById<EditText>(R.id.et_current_month_salary).text.toString().length == 0) {
                                Toast.makeText(requireContext(), "请输入当月工资！", Toast.LENGTH_SHORT).show()
                            } else if (tab02.findViewById<EditText>(R.id.et_current_month_salary).text.toString().toDoubleOrNull() == null) {
                                Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                            } else if (tab02.findViewById<EditText>(R.id.et_current_month_salary).text.toString().toDouble() <= 0) {
                                Toast.makeText(requireContext(), "当月工资不能为0！", Toast.LENGTH_SHORT).show()
                            } else if (!CheckNum.isNumber(tab02.findViewById<EditText>(R.id.et_year_award).text.toString()) || !CheckNum.isNumber(tab02.findViewById<EditText>(R.id.et_current_month_salary).text.toString())) {
                                Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                            } else {
                                val intent = Intent(requireContext(), ATTaxAwardsResultActivity::class.java)
                                // The extra key preTaxIncome carries the year-end award text, and
                                // monthSalary carries the current month's salary text. Both are
                                // passed as unparsed strings.
                                intent.putExtra("preTaxIncome", tab02.findViewById<EditText>(R.id.et_year_award).text.toString())
                                intent.putExtra("monthSalary", tab02.findViewById<EditText>(R.id.et_current_month_salary).text.toString())
                                startActivity(intent)
                            }
                        }
                    }, it)
                }

        // The list position is the page index: tab01 must stay at 0 and tab02 at 1 to match
        // currentItem in the tab click listeners. A view made again drops the pages of the last one.
        mViews.clear()
        mViews.add(tab01)
        mViews.add(tab02)
        // A plain adapter over mViews. instantiateItem adds the stored page itself to the
        // container and returns it as the key. destroyItem removes that same view.
        mAdapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            override fun getCount(): Int {
                return mViews.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViews[position]
                container.addView(view)
                return view
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // Identity comparison works because instantiateItem returns the page View itself
                // as its key object.
                return view == `object`
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        // Keeps the tab highlight in sync when the user swipes rather than taps. The scroll
        // callbacks are left empty on purpose.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Reads currentItem from the pager rather than using position. Only pages 0 and 1
                // exist, so the two branches cover every case.
                var currentItem = requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
                updateDefault()
                when (currentItem) {
                    0 -> {
                        requireView().findViewById<TextView>(R.id.tax_btn_one).setBackgroundResource(R.drawable.tab_selected)
                        requireView().findViewById<TextView>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.white))
                    }
                    1 -> {
                        requireView().findViewById<TextView>(R.id.tax_btn_two).setBackgroundResource(R.drawable.tab_selected)
                        requireView().findViewById<TextView>(R.id.tax_btn_two).setTextColor(resources.getColor(R.color.white))
                    }
                }
            }

        })
    }

    /**
     * Handles both picker results. Anything without RESULT_OK, such as a cancelled picker, leaves
     * the fields unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_TAX_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            // The city picker is expected to return a CityBean under the key "CityBean". Its rate
            // strings overwrite whatever the user typed in the twelve insurance and fund fields.
            val cityBean = data?.getSerializableExtra("CityBean") as CityBean
            // For CityBean ids below 8, the first two characters of the title are dropped before
            // display. For example, a 5-character title shows only its last 3 characters. Ids of 8
            // and up show the full title.
            if (cityBean.id < 8) {
                var cityName = cityBean.title.substring(2, cityBean.title.length)
                tv_select_location?.text = cityName
            } else {
                tv_select_location?.text = cityBean.title
            }
            et_personal_pension?.setText(cityBean.personalPension)
            et_unit_pension?.setText(cityBean.unitPension)
            et_personal_treatment?.setText(cityBean.personalTreatment)
            et_unit_treatment?.setText(cityBean.unitTreatment)
            et_personal_unemployment?.setText(cityBean.personalUnemployment)
            et_unit_unemployment?.setText(cityBean.unitUnemployment)
            et_personal_injury?.setText(cityBean.personalInjury)
            et_unit_injury?.setText(cityBean.unitInjury)
            et_personal_fertility?.setText(cityBean.personalFertility)
            et_unit_fertility?.setText(cityBean.unitFertility)
            et_personal_provident_fund?.setText(cityBean.personalProvidentFund)
            et_unit_provident_fund?.setText(cityBean.unitProvidentFund)
        } else if (requestCode == REQUEST_CODE_TAX_SELECT_ITEM && resultCode == Activity.RESULT_OK) {
            // The item picker returns a count and a sum. Both default to 0 when the extra is
            // missing, and both are null when data is null. For example, count 3 and sum 2000
            // display as "3项(2000元)".
            var count = data?.getIntExtra("count", 0)
            // Stored in the field so that the next salary calculation passes this total into
            // TaxBean.
            sum = data?.getIntExtra("sum", 0)
            tv_select_item?.text = count.toString() + "项(" + sum.toString() + "元)"
        }
    }

    /**
     * The two request codes only need to differ from each other and from any other request this
     * fragment starts. onActivityResult branches on them.
     */
    private val REQUEST_CODE_TAX_SELECT_CITY = 10000
    private val REQUEST_CODE_TAX_SELECT_ITEM = 10001

    /**
     * Layout id passed to the base class. The requireView() lookups above expect viewPager,
     * tax_btn_one, tax_btn_two and rl_tax_top in the view built from it.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_tax
    }
}
