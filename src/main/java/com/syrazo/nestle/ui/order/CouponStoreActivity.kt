/*
 * Shows a three-tab coupon screen in which each tab is a CouponFragment whose type picks the list
 * endpoint and how each coupon row is drawn. The activity's pager builds fragments and sets type
 * on each before it is attached. The fragment then creates its adapter and its requests, in that
 * order. Results flow from LoadData through the listeners into the shared adapter. In type 0, a
 * row's button sends the getData request, and its completion calls autoRefresh on the refresh
 * layout.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRefreshRequestListener
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._TextViews
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import java.text.DecimalFormat

/**
 * Hosts the pager and tab strip; holds no data of its own, since all loading happens inside the
 * fragments.
 */
class CouponStoreActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Pager pages get their inputs from fields in getItem, so saved pages are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_coupon)

        initView()
    }

    /**
     * Wires the pager and the tab strip together.
     */
    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The list size sets the page count, and position n both labels tab n and becomes
            // fragment type n.
            val titles = listOf("待领取", "可使用", "已使用")

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // and type is set in apply before the fragment is attached. So onViewCreated already
            // sees the right value; for example, position 1 gives type 1 and loads Api.CouponUse.
            // The else branch keeps the default 0 and is not reached while the count is 3.
            override fun getItem(position: Int): Fragment {
                return CouponFragment().apply {
                    this.type = when (position) {
                        0 -> 0
                        1 -> 1
                        2 -> 2
                        else -> this.type
                    }
                }
            }
        }
        // Runs after the adapter is set so setupWithViewPager can read getCount and getPageTitle
        // to build the tabs.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * One list page; type chooses the endpoint in initRequest and the row styling in
     * bindViewHolder.
     */
    class CouponFragment: BaseFragment() {
        var type = 0  //0-待领取 1-可使用 2-已使用
        /**
         * Assigned in initView. The type 1 and 2 listeners receive it when they are built, so
         * initView must run before initRequest.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity.Item>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        /**
         * Both helpers use view!!, so they can only run from here, once the layout is inflated.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        /**
         * Builds the claim request shared by every row, then the list request for this page's
         * type.
         */
        private fun initRequest() {
            // Only type 0 rows bind a click that sends this; it carries the coupon id as "id".
            getData = LoadData<Void>(Api.GetCoupon, this)
            getData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    // After a claim, the server message is shown, then autoRefresh is called on
                    // the refresh layout so the list can be loaded again.
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                }
            })
            when (type) {
                0 -> {
                    // Type 0 gets a plain list and replaces the adapter's items through
                    // _setItemToUpdate. Types 1 and 2 get a CouponListEntity and pass the adapter
                    // to SimpleListRequestListener instead.
                    LoadData<List<CouponListEntity.Item>>(Api.CouponGet, this).also {
                        it._setOnLoadingListener(
                            object : SimpleRefreshRequestListener<List<CouponListEntity.Item>>(
                                view!!.findViewById(R.id.smartRefreshLayout),
                                it) {
                                // Runs per completed load; data.data becomes the adapter's full
                                // item list.
                                override fun __onComplete(request: HttpRequest, data: IHttpResult<List<CouponListEntity.Item>>) = adapter._setItemToUpdate(data.data)
                            }
                        )

                    }._setRequestParams()
                    // This branch only calls _setRequestParams with no pairs and starts the load
                    // with autoRefresh rather than _refreshData.
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                }
                1 -> {
                    // Used coupons and usable coupons share the same listener setup; they differ
                    // only in the endpoint.
                    LoadData<CouponListEntity>(Api.CouponUse, this).also {
                        it._setOnLoadingListener(
                            SimpleListRequestListener(
                                view!!.findViewById(R.id.smartRefreshLayout),
                                it, adapter
                            )
                        )
                    }._refreshData()
                }
                2 -> {
                    LoadData<CouponListEntity>(Api.CouponUsed, this).also {
                        it._setOnLoadingListener(
                            SimpleListRequestListener(
                                view!!.findViewById(R.id.smartRefreshLayout),
                                it, adapter
                            )
                        )
                    }._refreshData()
                }
            }
        }

        /**
         * Set in initRequest. Row click handlers read it only when tapped, which is after
         * initRequest has run.
         */
        private lateinit var getData: LoadData<Void>
        private fun initView() {
            // One adapter serves all three types, and each bind reads the fragment's type.
            adapter = object : _BaseRecyclerAdapter<CouponListEntity.Item>(R.layout.item_list_coupon){
                // Swapped in when the list has no items.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_80
                }

                // Sets the empty-state text and puts the coupon icon above it.
                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "暂无优惠券记录"
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_coupon ,0, 0)
                }

                // Branches first on the page type, then on couponType. Codes "1" and "11" are
                // shown as a currency amount, "2" and "12" as a discount with a suffix. Any other
                // code sets neither the image nor the value.
                override fun bindViewHolder(holder: _ViewHolder, position: Int, itemData: CouponListEntity.Item) {
                    when (type) {
                        0 -> {
                            when (itemData.couponType) {
                                "1" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_value)
                                    // Only type 0 formats the number. DecimalFormat("0.##") drops
                                    // trailing zeros, so "20.50" becomes "20.5" and "20.00"
                                    // becomes "20". A null or blank value gives an empty string
                                    // after the prefix.
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan("¥").setTextSize(24).append(itemData.discountMoney.let { if (it.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(it)) }).build()
                                }
                                "11" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_value)
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan("¥").setTextSize(24).append(itemData.discountMoney.let { if (it.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(it)) }).build()
                                }
                                "2" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_discount)
                                    // The number is formatted first and then wrapped; for example,
                                    // "8.50" becomes "8.5" followed by the suffix at size 20.
                                    holder.getView<TextView>(R.id.tv_value).text = itemData.discountMoney.let { if (it.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(it)) }.let { _Span.newSpan(it).append("折").setTextSize(20).build() }
                                }
                                "12" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_discount)
                                    holder.getView<TextView>(R.id.tv_value).text = itemData.discountMoney.let { if (it.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(it)) }.let { _Span.newSpan(it).append("折").setTextSize(20).build() }
                                }
                            }
                            // The button is made visible, unselected and labelled on every type 0
                            // bind. Each tap sends getData with this row's couponId.
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).visibility = View.VISIBLE
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).isSelected = false
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).text = "立即领取"
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).setOnClickListener {
                                getData._refreshData("id" to itemData.couponId)
                            }
                        }
                        1 -> {
                            when (itemData.couponType) {
                                "1" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_value)
                                    // Types 1 and 2 append discountMoney as received, without the
                                    // number formatting used for type 0.
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan("¥").setTextSize(24).append(itemData.discountMoney).build()
                                }
                                "11" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_value)
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan("¥").setTextSize(24).append(itemData.discountMoney).build()
                                }
                                "2" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_discount)
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan(itemData.discountMoney).append("折").setTextSize(20).build()
                                }
                                "12" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_discount)
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan(itemData.discountMoney).append("折").setTextSize(20).build()
                                }
                            }
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).visibility = View.VISIBLE
                            // Selected is true here and false for type 0, so the same button view
                            // is bound in two distinct states.
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).isSelected = true
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).text = "去使用"
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).setOnClickListener {
                                // Opens MainActivity with the extra "extra_index" set to 1.
                                Intents.internalStartActivity(this@CouponFragment, MainActivity::class.java, arrayOf("extra_index" to 1))
                            }
                        }
                        // Used coupons take the _dis icons and gray value and date text, and they
                        // hide both the button and the description block.
                        2 -> {
                            when (itemData.couponType) {
                                "1" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_value_dis)
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan("¥").setTextSize(24).append(itemData.discountMoney).build()
                                }
                                "11" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_value_dis)
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan("¥").setTextSize(24).append(itemData.discountMoney).build()
                                }
                                "2" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_discount_dis)
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan(itemData.discountMoney).append("折").setTextSize(20).build()
                                }
                                "12" -> {
                                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(R.drawable.ic_coupon_discount_dis)
                                    holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan(itemData.discountMoney).append("折").setTextSize(20).build()
                                }
                            }
                            holder.getView<TextView>(R.id.tv_value).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_confirm).visibility = View.GONE
                            holder.getView<View>(R.id.layout_desc).visibility = View.GONE
                        }
                    }
                    // "1" shows "start-end" from the two use times, and "2" shows a message built
                    // from useTimeDays. Other values leave tv_date as it was.
                    when (itemData.userTimeType) {
                        "1" -> {
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_date).text = "${itemData.useStartTime}-${itemData.useEndTime}"
                        }
                        "2" -> {
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_date).text = "领取${itemData.useTimeDays}天后失效"
                        }
                    }
                    // Sets up the remarks block so it can collapse to one line or expand.
                    val ivExpand = holder.getView<ImageView>(R.id.iv_expend)
                    val tvDesc = holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_desc)
                    tvDesc.text = itemData.couponRemarks
                    tvDesc.apply {
                        // Measures the remarks as if laid out 290dp wide. If they take more than
                        // one line, they start collapsed to one line and the arrow is shown.
                        if (_TextViews.getTextViewLine(this, 290.dp) > 1) {
                            ivExpand.visibility = View.VISIBLE
                            // Reset on every bind so each bound row starts collapsed with the
                            // arrow unselected.
                            ivExpand.isSelected = false
                            maxLines = 1
                            // Tapping the text or the arrow flips the same selected flag. Expanded
                            // allows up to 100 lines and collapsed allows 1, so the two taps stay
                            // in step.
                            setOnClickListener {
                                ivExpand.isSelected = !ivExpand.isSelected
                                if (ivExpand.isSelected) {
                                    maxLines = 100
                                }else {
                                    maxLines = 1
                                }
                            }
                            ivExpand.setOnClickListener {
                                ivExpand.isSelected = !ivExpand.isSelected
                                if (ivExpand.isSelected) {
                                    maxLines = 100
                                }else {
                                    maxLines = 1
                                }
                            }
                        }else {
                            ivExpand.visibility = View.GONE
                            // The empty listener replaces any toggle left from an earlier binding
                            // of this holder, so short remarks do nothing when tapped.
                            setOnClickListener {

                            }
                        }
                    }
                }

            }
            // Attaches the adapter to the list; this is why initView must run before any request
            // listener is given the adapter.
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }
}
