/*
 * Builds a three-page mortgage calculator screen for a business loan, a provident-fund loan and a
 * mix of both. Each page is its own inflated layout inside a ViewPager, and the user switches
 * pages with the three header buttons or by swiping. Each page keeps its repayment-method label in
 * way1, way2 or way3, set by that page's radio group. A page's throttled start button checks its
 * fields in a fixed order: empty, then numeric via CheckNum, then amount and term ranges. It stops
 * at the first failure with a toast; input that passes is packed into a Mortgage and opens
 * MortgageResultMYActivity.
 */
package com.jp.camera.honeyedface.ui.mortgage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseFragment
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_mortgage_my.*
import com.common.base.ui.util.StatusBarHelper
import appcore.support.base.common.utils.ClickEventHelper
import basekit.ext.toast.support.ToastUtil

/**
 * Layout, page views, listeners and the adapter are all set up in initFView, and initFData only
 * moves the pager to the first page.
 */
class MortgageMYFragment : MYBaseFragment() {

    /**
     * One label per page so switching pages never mixes methods; each starts as the rb_equal
     * label, so a page whose radio group never fires still sends that label.
     */
    private var way1 = "等额本息"
    private var way2 = "等额本息"
    private var way3 = "等额本息"

    /**
     * Used by MYBaseFragment to pick the layout that holds viewPager, the header buttons and
     * rl_top.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_mortgage_my
    }

    /**
     * Selects page 0, the business page, matching the header button that initFView highlights
     * first.
     */
    override fun initFData() {
        viewPager.setCurrentItem(0)
    }

    /**
     * Assigned in initFView, so reading it before that throws an uninitialized-property error.
     */
    private lateinit var mAdapter: PagerAdapter
    /**
     * Holds the three page views of the fragment's current view, so typed input survives paging.
     * Index 0, 1 and 2 must match the header buttons and the setCurrentItem calls.
     */
    private val mViews = ArrayList<View>()

    /**
     * Builds the header, then the three pages and their listeners, and fills mViews before the
     * adapter is attached to viewPager. The adapter reads mViews by position, so that order
     * matters.
     */
    override fun initFView() {
        // Pads rl_top by the status bar height and switches the status bar to its light style, so
        // the header sits below the status bar.
        StatusBarHelper.applyStatusBarPadding(requireActivity(), rl_top)
        StatusBarHelper.setLightStatusBar(requireActivity(), true)
        tv_title.text = "房贷计算"
        // Page 0 is shown first, so its button starts highlighted without any click.
        mor_btn_business.setBackgroundResource(R.drawable.mortage_corner2)
        mor_btn_business.setTextColor(resources.getColor(R.color.white))

        // Each header button follows the same steps: change page, clear every highlight with
        // updateDefault, then highlight itself. If the page really changes, onPageSelected runs
        // too and applies the same highlight again.
        mor_btn_business.setOnClickListener {
            viewPager.setCurrentItem(0)
            updateDefault()
            mor_btn_business.setBackgroundResource(R.drawable.mortage_corner2)
            mor_btn_business.setTextColor(resources.getColor(R.color.white))
        }
        mor_btn_provident_fund.setOnClickListener {
            viewPager.setCurrentItem(1)
            updateDefault()
            mor_btn_provident_fund.setBackgroundResource(R.drawable.mortage_corner2)
            mor_btn_provident_fund.setTextColor(resources.getColor(R.color.white))
        }
        mor_btn_combination.setOnClickListener {
            viewPager.setCurrentItem(2)
            updateDefault()
            mor_btn_combination.setBackgroundResource(R.drawable.mortage_corner2)
            mor_btn_combination.setTextColor(resources.getColor(R.color.white))
        }

        //实例化三个页面的View
        val mInflater = LayoutInflater.from(requireActivity())
        // Inflated without a parent, so each view is attached only when the adapter's
        // instantiateItem adds it to the pager.
        val mView1 = mInflater.inflate(R.layout.layout_mortgage_business, null)
        val mView2 = mInflater.inflate(R.layout.layout_mortgage_provident_fund, null)
        val mView3 = mInflater.inflate(R.layout.layout_mortgage_combination, null)

        // All three layouts use the same ids rb_way, rb_equal and rb_one, so each lookup must be
        // scoped to its own page view. A check on a page's radio group changes only that page's
        // way field.
        val rg_one = mView1.findViewById<RadioGroup>(R.id.rb_way)
        rg_one.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_equal -> way1 = "等额本息"
                R.id.rb_one -> way1 = "等额本金"
            }
        }
        val rg_two = mView2.findViewById<RadioGroup>(R.id.rb_way)
        rg_two.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_equal -> way2 = "等额本息"
                R.id.rb_one -> way2 = "等额本金"
            }
        }
        val rg_three = mView3.findViewById<RadioGroup>(R.id.rb_way)
        rg_three.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_equal -> way3 = "等额本息"
                R.id.rb_one -> way3 = "等额本金"
            }
        }

        val bt_1 = mView1.findViewById<Button>(R.id.bt_start_1)
        // Checks the business page's input and opens the result screen. For example, amount 0.5,
        // rate 4.9 and term 20 pass the empty and numeric checks but stop at the lower amount
        // limit.
        val event1 = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                // Read at click time, so whatever is typed when the button fires is used.
                val loan = mView1.findViewById<EditText>(R.id.et_amount).text.toString()
                val rate = mView1.findViewById<EditText>(R.id.et_interest).text.toString()
                val deadline = mView1.findViewById<EditText>(R.id.et_deadline).text.toString()

                // Fields are checked in screen order, so with several fields empty only the first
                // one's toast appears.
                if (loan.isEmpty()) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入贷款金额！", Toast.LENGTH_SHORT)
                    return
                }
                if (rate.isEmpty()) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入利率！", Toast.LENGTH_SHORT)
                    return
                }
                // A term of zero counts as missing, however many 0s it is typed with.
                if (deadline.isEmpty() || deadline.toIntOrNull() == 0) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入贷款年限！", Toast.LENGTH_SHORT)
                    return
                }
                if (CheckNum.isNumber(mView1.findViewById<EditText>(R.id.et_amount).text.toString())
                    && CheckNum.isNumber(mView1.findViewById<EditText>(R.id.et_interest).text.toString())
                    && CheckNum.isNumber(mView1.findViewById<EditText>(R.id.et_deadline).text.toString())
                ) {
                    // Amounts are compared in the unit the toasts write as w, from 1 to 9999
                    // inclusive, so 9999 passes and 9999.5 does not.
                    if (mView1.findViewById<EditText>(R.id.et_amount).text.toString()
                            .toDouble() > 9999
                    ) {
                        ToastUtil.showToast(
                            this@MortgageMYFragment, "贷款金额最高为9999w元！", Toast.LENGTH_SHORT)
                        return
                    }
                    if (mView1.findViewById<EditText>(R.id.et_amount).text.toString()
                            .toDouble() < 1
                    ) {
                        ToastUtil.showToast(
                            this@MortgageMYFragment, "贷款金额最低为1w元！", Toast.LENGTH_SHORT)
                        return
                    }
                    // The term is parsed as an Int and may be at most 30 years, so 30 passes and
                    // 31 stops here.
                    if (deadline.toInt() > 30) {
                        ToastUtil.showToast(this@MortgageMYFragment, "贷款期限最高为30年！", Toast.LENGTH_SHORT)
                        return
                    }
                    // The business page fills the second and third arguments and passes null for
                    // the fourth and fifth. The provident-fund page does the reverse, and the
                    // combination page fills all four.
                    val result = Mortgage(
                        way1,
                        mView1.findViewById<EditText>(R.id.et_amount).text.toString(),
                        mView1.findViewById<EditText>(R.id.et_interest).text.toString(),
                        null,
                        null,
                        deadline
                    )
                    // Only reached after every check has passed, so the result screen never opens
                    // with empty or out-of-range input.
                    toActivityResult(result)
                } else {
                    ToastUtil.showToast(this@MortgageMYFragment, "输入的数字不合法！", Toast.LENGTH_SHORT)
                }
            }
        }
        // 2 秒内只响应第一次点击
        RxView.clicks(bt_1).throttleFirst(2, TimeUnit.SECONDS).subscribe { event1.onEventClick() }
        val bt_2 = mView2.findViewById<Button>(R.id.bt_start_2)
        // Same steps as the business page, but with provident-fund field ids and an upper amount
        // limit of 100 instead of 9999.
        val event2 = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                val loan = mView2.findViewById<EditText>(R.id.et_loan_amount).text.toString()
                val rate = mView2.findViewById<EditText>(R.id.et_loan_interest).text.toString()
                val deadline = mView2.findViewById<EditText>(R.id.et_loan_deadline).text.toString()

                if (loan.isEmpty()) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入贷款金额！", Toast.LENGTH_SHORT)
                    return
                }
                if (rate.isEmpty()) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入利率！", Toast.LENGTH_SHORT)
                    return
                }
                if (deadline.isEmpty() || deadline.toIntOrNull() == 0) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入贷款年限！", Toast.LENGTH_SHORT)
                    return
                }
                if (CheckNum.isNumber(mView2.findViewById<EditText>(R.id.et_loan_amount).text.toString())
                    && CheckNum.isNumber(mView2.findViewById<EditText>(R.id.et_loan_interest).text.toString())
                    && CheckNum.isNumber(mView2.findViewById<EditText>(R.id.et_loan_deadline).text.toString())
                ) {
                    // Example: 120 is above the limit of 100 and stops here; 100 itself passes,
                    // and 0.8 fails the lower limit just below.
                    if (mView2.findViewById<EditText>(R.id.et_loan_amount).text.toString()
                            .toDouble() > 100
                    ) {
                        ToastUtil.showToast(
                            this@MortgageMYFragment, "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT)
                        return
                    }
                    if (mView2.findViewById<EditText>(R.id.et_loan_amount).text.toString()
                            .toDouble() < 1
                    ) {
                        ToastUtil.showToast(
                            this@MortgageMYFragment, "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT)
                        return
                    }
                    // The term is read again from the EditText rather than from deadline, but it
                    // is the same field and the same 30-year limit.
                    if (mView2.findViewById<EditText>(R.id.et_loan_deadline).text.toString()
                            .toInt() > 30
                    ) {
                        ToastUtil.showToast(this@MortgageMYFragment, "贷款期限最高为30年！", Toast.LENGTH_SHORT)
                        return
                    }
                    val result = Mortgage(
                        way2,
                        null,
                        null,
                        mView2.findViewById<EditText>(R.id.et_loan_amount).text.toString(),
                        mView2.findViewById<EditText>(R.id.et_loan_interest).text.toString(),
                        mView2.findViewById<EditText>(R.id.et_loan_deadline).text.toString()
                    )
                    toActivityResult(result)
                } else {
                    ToastUtil.showToast(this@MortgageMYFragment, "输入的数字不合法！", Toast.LENGTH_SHORT)
                }
            }
        }
        // Throttled the same way as the business button, two seconds after the first tap.
        RxView.clicks(bt_2).throttleFirst(2, TimeUnit.SECONDS).subscribe { event2.onEventClick() }
        val bt_3 = mView3.findViewById<Button>(R.id.bt_start_3)
        // The combination page checks both amounts and both rates. Business and provident-fund
        // amounts keep their own limits, 1 to 9999 and 1 to 100, and the page shares one term.
        val event3 = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                val loanBusiness = mView3.findViewById<EditText>(R.id.et_loan_business).text.toString()
                val loanFund = mView3.findViewById<EditText>(R.id.et_loan_fund).text.toString()
                val rateBusiness =
                    mView3.findViewById<EditText>(R.id.et_loan_interest_business).text.toString()
                val rateFund =
                    mView3.findViewById<EditText>(R.id.et_loan_interest_fund).text.toString()
                val deadline = mView3.findViewById<EditText>(R.id.et_deadline_combination).text.toString()

                // Emptiness is checked in this order: business amount, business rate, fund amount,
                // fund rate, then term. This differs from the screen's field-reading order.
                if (loanBusiness.isEmpty()) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入商业贷款金额！", Toast.LENGTH_SHORT)
                    return
                }
                if (rateBusiness.isEmpty()) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入商业贷款利率！", Toast.LENGTH_SHORT)
                    return
                }
                if (loanFund.isEmpty()) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入公积金贷款金额！", Toast.LENGTH_SHORT)
                    return
                }
                if (rateFund.isEmpty()) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入公积金贷款利率！", Toast.LENGTH_SHORT)
                    return
                }
                if (deadline.isEmpty() || deadline.toIntOrNull() == 0) {
                    ToastUtil.showToast(this@MortgageMYFragment, "请输入贷款年限！", Toast.LENGTH_SHORT)
                    return
                }
                // All five strings must pass CheckNum.isNumber. If any fails, no range check runs
                // and only the invalid-number toast appears.
                if (CheckNum.isNumber(mView3.findViewById<EditText>(R.id.et_loan_business).text.toString())
                    && CheckNum.isNumber(mView3.findViewById<EditText>(R.id.et_loan_interest_business).text.toString())
                    && CheckNum.isNumber(mView3.findViewById<EditText>(R.id.et_loan_fund).text.toString())
                    && CheckNum.isNumber(mView3.findViewById<EditText>(R.id.et_loan_interest_fund).text.toString())
                    && CheckNum.isNumber(mView3.findViewById<EditText>(R.id.et_deadline_combination).text.toString())
                ) {
                    // Example: business 500, fund 80 and term 25 pass every range check and reach
                    // the Mortgage below. Fund 150 would pass this check and stop at the fund
                    // limit.
                    if (mView3.findViewById<EditText>(R.id.et_loan_business).text.toString()
                            .toDouble() > 9999
                    ) {
                        ToastUtil.showToast(this@MortgageMYFragment, "商业贷款金额最高为9999w元！", Toast.LENGTH_SHORT)
                        return
                    }
                    if (mView3.findViewById<EditText>(R.id.et_loan_business).text.toString()
                            .toDouble() < 1
                    ) {
                        ToastUtil.showToast(this@MortgageMYFragment, "商业贷款金额最低为1w元！", Toast.LENGTH_SHORT)
                        return
                    }
                    if (mView3.findViewById<EditText>(R.id.et_loan_fund).text.toString()
                            .toDouble() > 100
                    ) {
                        ToastUtil.showToast(
                            this@MortgageMYFragment, "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT)
                        return
                    }
                    if (mView3.findViewById<EditText>(R.id.et_loan_fund).text.toString()
                            .toDouble() < 1
                    ) {
                        ToastUtil.showToast(
                            this@MortgageMYFragment, "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT)
                        return
                    }
                    // Same 30-year cap as the other pages; only the toast wording differs.
                    if (mView3.findViewById<EditText>(R.id.et_deadline_combination).text.toString()
                            .toInt() > 30
                    ) {
                        ToastUtil.showToast(this@MortgageMYFragment, "贷款期限最多30年！", Toast.LENGTH_SHORT)
                        return
                    }
                    val result = Mortgage(
                        way3,
                        mView3.findViewById<EditText>(R.id.et_loan_business).text.toString(),
                        mView3.findViewById<EditText>(R.id.et_loan_interest_business).text.toString(),
                        mView3.findViewById<EditText>(R.id.et_loan_fund).text.toString(),
                        mView3.findViewById<EditText>(R.id.et_loan_interest_fund).text.toString(),
                        mView3.findViewById<EditText>(R.id.et_deadline_combination).text.toString()
                    )
                    toActivityResult(result)
                } else {
                    ToastUtil.showToast(this@MortgageMYFragment, "输入的数字不合法！", Toast.LENGTH_SHORT)
                }
            }
        }
        // The third button gets the same two-second throttle, so each page's button is limited on
        // its own.
        RxView.clicks(bt_3).throttleFirst(2, TimeUnit.SECONDS).subscribe { event3.onEventClick() }

        //每个页面的view数据
        mViews.clear()
        // Positions 0, 1 and 2 here are the page indexes used by setCurrentItem and by
        // onPageSelected's when branches.
        mViews.add(mView1)
        mViews.add(mView2)
        mViews.add(mView3)
        // Pages come from the cached list instead of being inflated per position. A page removed
        // by destroyItem is the same View object when it is added back, so its typed text and
        // radio choice remain.
        mAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return mViews.size
            }

            // instantiateItem returns the view itself as the page key, so the key matches by
            // identity.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            // Detaches the view from the pager but keeps it in mViews for later reuse.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            // Adds the cached view for this position to the pager and returns it as the key that
            // isViewFromObject compares against.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViews[position]
                container.addView(view)
                return view
            }

        }
        viewPager.adapter = mAdapter//设置适配器
        // Only onPageSelected does work; the scroll callbacks are empty.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Runs for swipes as well as for setCurrentItem from the header buttons, so the
            // highlight follows the page however it was changed.
            override fun onPageSelected(index: Int) {
                val currentPage = viewPager.currentItem
                // Clears all three buttons first, so exactly one button is highlighted afterwards
                // for pages 0 to 2.
                updateDefault()
                when (currentPage) {
                    0 -> {
                        mor_btn_business.setBackgroundResource(R.drawable.mortage_corner2)
                        mor_btn_business.setTextColor(resources.getColor(R.color.white))
                    }
                    1 -> {
                        mor_btn_provident_fund.setBackgroundResource(R.drawable.mortage_corner2)
                        mor_btn_provident_fund.setTextColor(resources.getColor(R.color.white))
                    }
                    2 -> {
                        mor_btn_combination.setBackgroundResource(R.drawable.mortage_corner2)
                        mor_btn_combination.setTextColor(resources.getColor(R.color.white))
                    }
                }
            }

        })
    }

    /**
     * Hands the validated Mortgage to MortgageResultMYActivity.actionStart, using the host
     * activity as the context.
     */
    private fun toActivityResult(result: Mortgage) {
        MortgageResultMYActivity.actionStart(requireActivity(), result)
    }

    //还原初始背景颜色
    private fun updateDefault() {
        // Resets every button, not just the one that was highlighted, so callers need not know
        // which was active.
        mor_btn_business.isSelected = false
        mor_btn_provident_fund.isSelected = false
        mor_btn_combination.isSelected = false
        mor_btn_business.setTextColor(resources.getColor(R.color.black))
        mor_btn_provident_fund.setTextColor(resources.getColor(R.color.black))
        mor_btn_combination.setTextColor(resources.getColor(R.color.black))
        // A resource id of 0 removes the background, undoing the mortage_corner2 drawable set on
        // the active button.
        mor_btn_business.setBackgroundResource(0)
        mor_btn_provident_fund.setBackgroundResource(0)
        mor_btn_combination.setBackgroundResource(0)
    }

}
