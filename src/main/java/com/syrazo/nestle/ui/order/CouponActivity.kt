/*
 * Shows the user's coupons in three tabs, one CouponFragment per tab, whose type field (0, 1 or 2)
 * picks the endpoint, the listener and the row actions. Each fragment builds its recycler adapter
 * first and its requests second, because the listeners are given that adapter and the view's
 * refresh layout. A second request, getData, claims one coupon by id from a type-0 row, shows the
 * server message and reloads the list. Every call to __onShowFragment reloads the list.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.entity.CouponListEntity.Item
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRefreshRequestListener
import com.syrazo.nestle.ui.main.MainActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_coupon.*
import kotlinx.android.synthetic.main.fragment_list_refresh.view.*
import java.text.DecimalFormat

class CouponActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Pager pages get their inputs from fields in getItem, so saved pages are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_coupon)

        initView()
    }

    private fun initView() {

        // The pager calls getItem only when a page has no fragment yet, so type must be set here
        // before the fragment is attached.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            val titles = listOf("待领取", "可使用", "已使用")

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                return CouponFragment().apply {
                    // Position maps to the same number: page 0 gets type 0, and so on, matching
                    // the order of titles.
                    when (position) {
                        0 -> {
                            type = 0
                        }
                        1 -> {
                            type = 1
                        }
                        2 -> {
                            type = 2
                        }
                    }
                }
            }
        }

        // Builds one tab per page, titled from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }


    class CouponFragment : BaseFragment() {

        /**
         * Must be set before onViewCreated, since initRequest and each bind read it; values other
         * than 0, 1 or 2 leave loadData unassigned.
         */
        var type = 0
        private lateinit var adapter: _BaseRecyclerAdapter<Item>

        /**
         * Star-projected because type 0 loads a List<Item> while types 1 and 2 load a
         * CouponListEntity; only _refreshData is called through it.
         */
        private lateinit var loadData: LoadData<*>
        /**
         * Typed Void because only the result message is used.
         */
        private lateinit var getData: LoadData<Void>

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }


        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Order matters: the type 1 and 2 listeners receive adapter when they are constructed,
            // so calling initRequest first would read the lateinit adapter before it is set and
            // throw.
            initView()
            initRequest()
        }

        private fun initRequest() {
            getData = LoadData(Api.GetCoupon, this)
            getData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    // After a claim the list is reloaded so the row reflects the new state.
                    showToast(result.message)
                    refreshData()
                }
            })

            when (type) {
                // Type 0 replaces the adapter's rows with the whole list returned in its own
                // __onComplete, unlike types 1 and 2.
                0 -> loadData = LoadData<List<Item>>(Api.CouponGet, this)
                    .apply {
                        _setOnLoadingListener(
                            object : SimpleRefreshRequestListener<List<Item>>(view!!.smartRefreshLayout, this) {
                                override fun __onComplete(request: HttpRequest, data: IHttpResult<List<Item>>) = adapter._setItemToUpdate(data.data)
                            }
                        )
                    }
                // Types 1 and 2 pass the adapter into SimpleListRequestListener instead of filling
                // it here.
                1 -> loadData = LoadData<CouponListEntity>(Api.CouponUse, this)
                    .apply {
                        _setOnLoadingListener(
                            SimpleListRequestListener(view!!.smartRefreshLayout, this, adapter)
                        )
                    }
                2 -> loadData = LoadData<CouponListEntity>(Api.CouponUsed, this)
                    .apply {
                        _setOnLoadingListener(
                            SimpleListRequestListener(view!!.smartRefreshLayout, this, adapter)
                        )
                    }
            }
        }

        /**
         * isFirst is ignored, so the list is reloaded on every call, not only the first.
         */
        override fun __onShowFragment(isFirst: Boolean) {
            refreshData()
        }


        fun refreshData() {
            // The when keeps other type values from touching loadData, which is only assigned for
            // 0, 1 and 2.
            when (type) {
                0,
                1,
                2 -> {
                    loadData._refreshData()
                }
            }
        }

        // Formats an amount with up to two decimals; blank input gives an empty string
        private fun moneyFormat(money: String): String {
            // Example: "10.00" gives "10", "12.50" gives "12.5", "3.456" gives "3.46"; null
            // amounts reach here as "" from the callers.
            return if (money.isBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(money))
        }

        private fun initView() {
            // Built before any request exists; the empty layout is what the adapter shows when it
            // holds no rows.
            adapter = object :
                _BaseRecyclerAdapter<Item>(R.layout.item_list_coupon4) {

                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Item) {
                    (holder.getView(R.id.tv_name) as TextView).text = item.couponName
                    (holder.getView(R.id.tv_rule) as TextView).text = "满" + moneyFormat(item.orderMoneyMin ?: "") + "元可用"

                    // Types 1 and 11 put the currency sign before the amount, while 2 and 12 put
                    // the amount first with a suffix, e.g. discountMoney "8.50" gives "8.5" then
                    // the suffix.
                    when (item.couponType ?: "") {
                        "1", "11" -> {
                            //                            1,满减券 11,拆分券 2,折扣券 12,拆分券-折扣
                            (holder.getView(R.id.tv_value) as TextView).text = _Span.newSpan("¥")
                                .setTextSize(16)
                                .append(moneyFormat(item.discountMoney ?: ""))
                                .build()

                        }
                        "2", "12" -> {
                            (holder.getView(R.id.tv_value) as TextView).text = _Span
                                .newSpan(moneyFormat(item.discountMoney ?: ""))
                                .append("折")
                                .setTextSize(20)
                                .build()
                        }
                    }
                    // Type "2" shows a lifetime counted from claiming, using useTimeDays; any
                    // other value, null included, shows the start and end times joined by " - ".
                    when (item.userTimeType ?: "") {
                        "2" -> {
                            (holder.getView(R.id.tv_date) as TextView).text = "领取" + item.useTimeDays + "天后失效"
                        }
                        else -> {
                            (holder.getView(R.id.tv_date) as TextView).text =
                                item.useStartTime + " - " + item.useEndTime
                        }
                    }

                    // Rows are recycled, so each branch sets root selection, tv_desc and
                    // tv_confirm explicitly; this keeps one row's state from leaking into another
                    // on the same page.
                    when (type) {
                        0 -> {
                            holder.rootView.isSelected = false
                            holder.getView<View>(R.id.tv_desc).visibility = View.VISIBLE
                            (holder.getView(R.id.tv_confirm) as TextView).visibility = View.VISIBLE
                            (holder.getView(R.id.tv_confirm) as TextView).isSelected = false
                            (holder.getView(R.id.tv_confirm) as TextView).text = "立即领取"
                            (holder.getView(R.id.tv_confirm) as TextView).setOnClickListener {
                                // Sends this row's couponId as the "id" parameter; the result is
                                // handled by the getData listener set in initRequest.
                                getData._refreshData("id" to item.couponId)
                            }
                        }
                        1 -> {
                            holder.rootView.isSelected = false
                            holder.getView<View>(R.id.tv_desc).visibility = View.VISIBLE
                            (holder.getView(R.id.tv_confirm) as TextView).visibility = View.VISIBLE
                            (holder.getView(R.id.tv_confirm) as TextView).isSelected = true
                            (holder.getView(R.id.tv_confirm) as TextView).text = "去使用"
                            (holder.getView(R.id.tv_confirm) as TextView).setOnClickListener {
                                // Opens MainActivity with extra_index 1.
                                Intents.internalStartActivity(
                                    this@CouponFragment,
                                    MainActivity::class.java,
                                    "extra_index" to 1
                                )
                            }
                        }
                        2 -> {
                            // Used coupons are marked through the selected state of the row root,
                            // and their detail and action views are hidden.
                            holder.rootView.isSelected = true
                            holder.getView<View>(R.id.tv_desc).visibility = View.GONE
                            holder.getView<View>(R.id.tv_message).visibility = View.GONE
                            (holder.getView(R.id.tv_confirm) as TextView).visibility = View.GONE
                        }
                    }
                    val textView = holder.getView(R.id.tv_desc) as TextView
                    val tvMessage = holder.getView(R.id.tv_message) as TextView
                    tvMessage.text = item.couponRemarks
                    // Resetting on each bind collapses the remark, so a row that was expanded
                    // before recycling does not show another coupon's remark as open.
                    textView.isSelected = false
                    tvMessage.visibility = View.GONE
                    textView.setOnClickListener {
                        // Toggles tv_desc's selected state and shows tv_message only while it is
                        // selected; in type 2 tv_desc is hidden, so the remark stays hidden.
                        textView.isSelected = !textView.isSelected
                        if (textView.isSelected) {
                            tvMessage.visibility = View.VISIBLE
                        } else {
                            tvMessage.visibility = View.GONE
                        }
                    }
                }

                // Fills the empty-state row with a message and an icon placed above the text.
                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    (holder.getView(R.id.tv_name) as TextView).text = "暂无优惠券记录"
                    (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.ic_empty_coupon,
                        0,
                        0
                    )
                }

                override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_80
            }
            // view!! assumes this runs from onViewCreated, after onCreateView has returned a view.
            view!!.recyclerView.apply {
                adapter = this@CouponFragment.adapter
            }
        }

    }
}
