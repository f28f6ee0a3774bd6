/*
 * Shows the user's orders in five tabs, each an OrderFragment that requests Api.OrderList filtered
 * by a status code. The activity's pager adapter builds each page and sets its status and
 * order-code filter, and the "extra_index" extra picks the first tab shown. Each fragment loads
 * its list through LoadData, using a list listener that fills the row adapter and drives the
 * refresh layout. A fragment reloads when a matching String event arrives on EventBus, or when a
 * screen it started returns RESULT_OK. Tapping a row opens OrderDetailActivity for that order.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderListActivity : BaseActivity() {
    /**
     * Holds one slot per tab, indexed by pager position 0 to 4. getItem overwrites a slot each
     * time it builds a page.
     */
    private val fragments = arrayOfNulls<OrderFragment>(5)
    private var index: Int = 0
    /**
     * Copied into every page's orderCode filter when that page is built. While it stays null, each
     * page gets a null orderCode.
     */
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pager pages get their inputs from fields in getItem, so saved pages are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_order_list)
        // Falls back to tab 0, the all-orders title, when the extra is absent.
        index = intent?.getIntExtra("extra_index", 0) ?: 0
        initView()
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The order of these titles fixes the page order. getCount uses this list's size,
            // which must equal the five slots in fragments.
            val titles: ArrayList<String> = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成")

            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
            // For example, position 2 gets status "30", which the row binding below labels 待发货.
            // Position 0 gets "0", which pairs with the 全部 title and has no row label.
            override fun getItem(pos: Int): Fragment {
                fragments[pos] = OrderFragment()
                when (pos) {
                    0 -> fragments[pos]!!.status = "0"
                    1 -> fragments[pos]!!.status = "20"
                    2 -> fragments[pos]!!.status = "30"
                    3 -> fragments[pos]!!.status = "40"
                    4 -> fragments[pos]!!.status = "100"
                }
                fragments[pos]!!.orderCode = keyword
                return fragments[pos]!!
            }

            override fun getCount(): Int = titles.size

            override fun getPageTitle(pos: Int): CharSequence = titles[pos]
        }
        // Tab titles come from getPageTitle. The tabs are linked before currentItem is set, so the
        // selected tab follows the pager.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // ViewPager clamps values outside 0..4 to the nearest valid page.
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }

    /**
     * Shows one tab's list. status and orderCode must be set before the view is created, because
     * onViewCreated already calls refreshData with them.
     */
    class OrderFragment : BaseFragment() {
        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>
        private lateinit var loadData: LoadData<OrderListEntity>
        var status: String? = null
        var orderCode: String? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_list_refresh, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first, because it creates the adapter that initRequest hands to
            // SimpleListRequestListener. Reading either lateinit field earlier would throw.
            initView()
            initRequest()
            // Registration is tied to the view's lifetime, so a page whose view the pager destroys
            // stops receiving reload events.
            EventBus.getDefault().register(this)
        }

        private fun initRequest() {
            loadData = LoadData(Api.OrderList, this)
            val layout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            loadData._setOnLoadingListener(SimpleListRequestListener(layout, loadData, adapter))
            refreshData()
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<OrderListEntity.Item>(R.layout.item_list_order) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderListEntity.Item) {
                    // orderType "2" shows the type marker. Any other value, including null, hides
                    // it, which also resets recycled rows.
                    if (s.orderType == "2") {
                        holder.getView<View>(com.syrazo.wyeth.R.id.iv_type).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(com.syrazo.wyeth.R.id.iv_type).visibility = View.GONE
                    }
                    (holder.getView<View>(com.syrazo.wyeth.R.id.tv_orderCode) as TextView).text = "订单编号：${s.orderCode}"
                    // Codes not listed here clear the status text.
                    when (s.status) {
                        "10" -> (holder.getView<View>(com.syrazo.wyeth.R.id.tv_status) as TextView).text = "已关闭"
                        "20" -> (holder.getView<View>(com.syrazo.wyeth.R.id.tv_status) as TextView).text = "待付款"
                        "30" -> (holder.getView<View>(com.syrazo.wyeth.R.id.tv_status) as TextView).text = "待发货"
                        "40" -> (holder.getView<View>(com.syrazo.wyeth.R.id.tv_status) as TextView).text = "待收货"
                        "100" -> (holder.getView<View>(com.syrazo.wyeth.R.id.tv_status) as TextView).text = "已完成"
                        else -> (holder.getView<View>(com.syrazo.wyeth.R.id.tv_status) as TextView).text = ""
                    }
                    (holder.getView<View>(com.syrazo.wyeth.R.id.tv_date) as TextView).text = s.createTime
                    (holder.getView<View>(com.syrazo.wyeth.R.id.tv_orderAmount) as TextView).text = formatRMBPrice(s.paymentMoney, 12, 12)
                    // The discount area is hidden for a null or empty list. Otherwise a new nested
                    // adapter is built on every bind.
                    if (s.discountList.isNullOrEmpty()) {
                        holder.getView<View>(com.syrazo.wyeth.R.id.layout_discount).visibility = View.GONE
                    } else {
                        holder.getView<View>(com.syrazo.wyeth.R.id.layout_discount).visibility = View.VISIBLE
                        (holder.getView<View>(com.syrazo.wyeth.R.id.recyclerViewTag) as RecyclerView).adapter = object : _BaseRecyclerAdapter<OrderListEntity.Discount>(R.layout.item_list_order_discount, s.discountList) {
                            override fun bindViewHolder(holder3: _ViewHolder, p3: Int, s3: OrderListEntity.Discount) {
                                (holder3.getView<View>(com.syrazo.wyeth.R.id.tv_name) as TextView).text = s3.actDesc
                                (holder3.getView<View>(com.syrazo.wyeth.R.id.tv_discount) as TextView).text = "-¥${s3.discountMoney}"
                            }
                        }
                    }
                    (holder.getView<View>(com.syrazo.wyeth.R.id.recyclerView) as RecyclerView).adapter = object : _BaseRecyclerAdapter<OrderListEntity.Goods>(R.layout.item_list_order_goods, s.detailList) {
                        override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: OrderListEntity.Goods) {
                            Glide.with(holder2.getView<View>(com.syrazo.wyeth.R.id.iv_image) as ImageView)
                                    .load(s2.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                    .apply(
                                            RequestOptions
                                                    .bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                                                    .error(R.color.bg_gray)
                                                    .placeholder(R.color.bg_gray)
                                                    .fallback(R.color.bg_gray)
                                    )
                                    .into(holder2.getView<View>(com.syrazo.wyeth.R.id.iv_image) as ImageView)
                            (holder2.getView<View>(com.syrazo.wyeth.R.id.tv_name) as TextView).text = s2.goodsName
                            (holder2.getView<View>(com.syrazo.wyeth.R.id.tv_market) as TextView).text = "¥${s2.priceOriginal}"
                            // Goods of type "2" show no attribute line. Other goods join
                            // attributes, quantity with unit, and validity, separated by
                            // full-width semicolons.
                            if (s2.goodsType == "2") {
                                (holder2.getView<View>(R.id.tv_attr) as TextView).text = ""
                            } else {
                                (holder2.getView<View>(R.id.tv_attr) as TextView).text = "${s2.attrNames}；${s2.quantity}${s2.unit}；效期 ${s2.termOfValidity}"
                            }
                            (holder2.getView<View>(com.syrazo.wyeth.R.id.tv_count) as TextView).text = "×${s2.buyCount}"
                            // Tapping a goods row opens the same detail screen as tapping the
                            // whole order. Request code 22 routes the result to this fragment's
                            // onActivityResult.
                            holder2.rootView.setOnClickListener { Intents.internalStartActivityForResult(this@OrderFragment, OrderDetailActivity::class.java, 22, "extra_code" to s.orderCode) }
                        }
                    }
                    holder.rootView.setOnClickListener { Intents.internalStartActivityForResult(this@OrderFragment, OrderDetailActivity::class.java, 22, "extra_code" to s.orderCode) }
                }

                override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        // Reloads the list when the order-change event is posted
        @Subscribe
        fun changeStoreInfo(info: String) {
            // Every String posted on the default bus reaches this method, and only this exact text
            // triggers a reload.
            if (info == "notify_change_order_keyword") {
                refreshData()
            }
        }

        private fun refreshData() {
            // Sends this tab's status together with the order-code filter. The listener set in
            // initRequest puts the response into the adapter.
            loadData._refreshData("status" to status, "orderCode" to orderCode)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Reloads on RESULT_OK whatever requestCode was used, so any screen this fragment
            // started can trigger a refresh.
            if (resultCode == Activity.RESULT_OK) {
                refreshData()
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Pairs with the register in onViewCreated. A recreated view registers again, and
            // EventBus throws when an already registered subscriber registers a second time.
            EventBus.getDefault().unregister(this)
        }
    }

}
