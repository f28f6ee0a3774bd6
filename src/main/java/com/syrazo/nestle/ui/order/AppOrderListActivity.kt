/*
 * Lists the user's orders in five tabs, each an OrderFragment filtered by one order status code.
 * The activity builds a pager whose getItem creates a fragment and sets its status and orderCode
 * before it is attached. The fragment saves those two values so a restored instance keeps its
 * filter. Each fragment loads Api.AppOrderList into a refresh layout and binds each order card
 * with its labels, action buttons and nested goods and discount lists. It reloads its page when a
 * screen it launched returns RESULT_OK, or when the string "notify_change_order_keyword" arrives
 * on the default EventBus. Confirming receipt goes through a separate takeData request.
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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_order_list2.*
import kotlinx.android.synthetic.main.fragment_list_refresh.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Hosts the tabbed order pager; index picks the tab that opens first, and keyword is copied into
 * every fragment as its orderCode filter.
 */
class AppOrderListActivity : BaseActivity() {
    private var index = 0
    private var keyword: String? = null
    /**
     * One slot per tab position. getItem overwrites a slot each time the adapter asks for a new
     * fragment for that position.
     */
    private val fragments = arrayOfNulls<OrderFragment>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list2)

        // A missing intent or missing extra falls back to 0, the first tab. For example,
        // extra_index 3 opens the fourth tab.
        index = intent?.getIntExtra("extra_index", 0) ?: 0

        initView()
    }

    private fun initView() {
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position. The status and orderCode set here are therefore not reapplied to
        // fragments the manager re-attaches.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Positions in this list must line up with the status codes chosen in getItem, since
            // getCount and getPageTitle both read from it.
            val titles = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成")
            override fun getItem(position: Int): Fragment {
                fragments[position] = OrderFragment()
                return fragments[position]!!.apply {
                    // Position 0 sends status "0", and the other four positions send the codes
                    // noted beside them.
                    when (position) {
                        0 -> status = "0"
                        1 -> status = "20"//待付款
                        2 -> status = "30"//待发货
                        3 -> status = "40"//待收货
                        4 -> status = "100"//已完成
                    }

                    // keyword is never assigned in this class, so orderCode is null here unless
                    // keyword is set elsewhere.
                    orderCode = keyword
                }
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        tabLayout.setupWithViewPager(viewPager)
        // Set after setupWithViewPager so the tab strip follows the selection. ViewPager clamps an
        // index outside 0..4 to the nearest valid page.
        viewPager.currentItem = index
    }


    class OrderFragment : BaseFragment() {
        var status: String? = null
        var orderCode: String? = null
        /**
         * Created in initView and handed to the list listener in initRequest, so initView must run
         * first or the lateinit access throws.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>
        /**
         * Sends the confirm-receipt request for the order whose take button was tapped.
         */
        lateinit var takeData: LoadData<Void>
        /**
         * Keeps the status and orderCode parameters so later refreshes can pass them again.
         */
        private lateinit var loadData: LoadData<OrderListEntity>

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment restored by the pager adapter skips getItem, so its tab values come back from here.
            if (savedInstanceState != null) {
                status = savedInstanceState.getString("status")
                orderCode = savedInstanceState.getString("orderCode")
            }
        }

        /**
         * The keys written here must match the ones read back in onCreate.
         */
        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putString("status", status)
            outState.putString("orderCode", orderCode)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Order matters: initRequest reads adapter, which initView assigns.
            initView()
            initRequest()
            // Registered once per view. Because onDestroyView unregisters it, a recreated view can
            // register again without EventBus rejecting a duplicate subscriber.
            EventBus.getDefault().register(this)
        }

        private fun initRequest() {
            takeData = LoadData(Api.AppOrderTake, this)
            // The progress listener shows the server message on completion and then posts the
            // order-change event.
            takeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    // Reloads every open tab after confirming receipt so the order leaves the "待收货" tab.
                    EventBus.getDefault().post(Constant.NOTIFY_CHANGE_ORDER_KEYWORD)
                }
            })

            loadData = LoadData(Api.AppOrderList, this)
            // The list listener takes the refresh layout, this loader and the adapter, so paging
            // and refresh results land in this fragment's list.
            loadData._setOnLoadingListener(SimpleListRequestListener(requireView().smartRefreshLayout, loadData, adapter))
            // Parameters must be set before the refresh below triggers the first load. A null
            // status or orderCode is passed along as given.
            loadData._setRequestParams("status" to status, "orderCode" to orderCode)
            // Asks the refresh layout to refresh with no delay, which starts the first page load.
            requireView().smartRefreshLayout.autoRefresh(0)
        }

        private fun initView() {
            // Each bind resets every part of a recycled card before deciding what to show, so a
            // card reused from another order never keeps stale buttons or labels.
            adapter = object : _BaseRecyclerAdapter<OrderListEntity.Item>(R.layout.item_list_order2) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderListEntity.Item) {

                    when {
                        // The payment-way label appears only for payment types "1" and "2", and
                        // only when paymentTypeName is non-empty. Any other type hides it.
                        s.paymentType == "1" || s.paymentType == "2" -> holder.getView<TextView>(R.id.tv_payWays).run {
                            when {
                                s.paymentTypeName.isNullOrEmpty() -> visibility = View.GONE
                                else -> {
                                    visibility = View.VISIBLE
                                    holder.getView<TextView>(R.id.tv_payWays).text = s.paymentTypeName
                                }
                            }
                        }
                        else -> holder.getView<TextView>(R.id.tv_payWays).run {
                            visibility = View.GONE
                        }
                    }

                    holder.getView<TextView>(R.id.tv_shopName).text = s.shopName
                    holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：${s.orderCode}"
                    // All action buttons and the rejection panel start hidden. The status branch
                    // below turns some back on, and the placeOrder check may hide them again, so
                    // these three steps must stay in this order.
                    holder.getView<View>(R.id.layout_reject).visibility = View.GONE
                    holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                    holder.getView<View>(R.id.tv_pay).visibility = View.GONE
                    holder.getView<View>(R.id.tv_take).visibility = View.GONE
                    holder.getView<View>(R.id.tv_after).visibility = View.GONE
                    holder.getView<View>(R.id.tv_logistics).visibility = View.GONE
                    holder.getView<View>(R.id.tv_upload).visibility = View.GONE
                    holder.getView<View>(R.id.tv_edit).visibility = View.GONE

                    // A null isQuotaDetermine is treated as an empty string and falls into the
                    // else branch, which clears the label.
                    when (s.isQuotaDetermine ?: "") {
                        "0" -> holder.getView<TextView>(R.id.tv_status).run {
                            isSelected = false
                            text = "【待判定】"
                        }
                        "1" -> holder.getView<TextView>(R.id.tv_status).run {
                            isSelected = false
                            text = "【正常订单】"
                        }
                        "2" -> when (s.auditQuotaResult ?: "") {
                            "0" -> holder.getView<TextView>(R.id.tv_status).run {
                                isSelected = true
                                text = "【超配订单待审核】"
                            }
                            "1" -> holder.getView<TextView>(R.id.tv_status).run {
                                isSelected = false
                                text = "【超配订单审核通过】"
                            }
                            "2" -> holder.getView<TextView>(R.id.tv_status).run {
                                isSelected = true
                                text = "【超配订单审核不通过】"
                            }
                            else -> holder.getView<TextView>(R.id.tv_status).run {
                                isSelected = false
                                text = "【超配订单】"
                            }
                        }
                        else -> holder.getView<TextView>(R.id.tv_status).text = ""
                    }

                    // Each known status sets its label and reveals the actions allowed in that
                    // state. An unlisted status leaves tv_orderStatus with whatever text the
                    // recycled view held.
                    when (s.status) {//20待支付;21待上传;22待确认;10已关闭;100已完成;40待收货;30待发货;
                        "10" -> holder.getView<TextView>(R.id.tv_orderStatus).text = "已关闭"
                        "20" -> {
                            holder.getView<TextView>(R.id.tv_orderStatus).text = "待支付"
                            holder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                            holder.getView<View>(R.id.tv_pay).visibility = View.VISIBLE
                        }
                        "21" -> {
                            holder.getView<TextView>(R.id.tv_orderStatus).text = "待上传"
                            holder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE

                            // Upload is offered only for payment type "1". The rejection panel
                            // appears only when a rejection reason exists.
                            if (s.paymentType == "1") {
                                holder.getView<View>(R.id.tv_upload).visibility = View.VISIBLE

                                if (!s.offlineRejectionReason.isNullOrEmpty()) {
                                    holder.getView<View>(R.id.layout_reject).visibility = View.VISIBLE
                                }
                            }
                        }
                        "22" -> {
                            holder.getView<TextView>(R.id.tv_orderStatus).text = "待确认"

                            // For status "22", cancel is hidden only for payment type "2", and
                            // edit appears only for payment type "1".
                            if (s.paymentType != "2") {
                                holder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                            }

                            if (s.paymentType == "1") {
                                holder.getView<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                            }
                        }
                        "100" -> {
                            holder.getView<TextView>(R.id.tv_orderStatus).text = "已完成"
                            holder.getView<View>(R.id.tv_logistics).visibility = View.VISIBLE
                        }
                        "40" -> {
                            holder.getView<TextView>(R.id.tv_orderStatus).text = "待收货"
                            holder.getView<View>(R.id.tv_logistics).visibility = View.VISIBLE
                            holder.getView<View>(R.id.tv_take).visibility = View.VISIBLE
                        }
                        "30" -> {
                            holder.getView<TextView>(R.id.tv_orderStatus).text = "待发货"
                            holder.getView<View>(R.id.tv_after).visibility = View.VISIBLE
                        }
                    }

                    // When placeOrder is "1", the created-by-store tag is shown. If the current
                    // store's shopType is also "2", every action revealed above is hidden again;
                    // only tv_logistics, which this block does not touch, can still show.
                    if (s.placeOrder == "1") {
                        if (UserInfoManager.store?.shopType == "2") {
                            holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                            holder.getView<View>(R.id.tv_pay).visibility = View.GONE
                            holder.getView<View>(R.id.tv_take).visibility = View.GONE
                            holder.getView<View>(R.id.tv_after).visibility = View.GONE
                            holder.getView<View>(R.id.tv_upload).visibility = View.GONE
                            holder.getView<View>(R.id.tv_edit).visibility = View.GONE
                        }
                        holder.getView<TextView>(R.id.tv_createStore).visibility = View.VISIBLE
                    } else {
                        holder.getView<TextView>(R.id.tv_createStore).visibility = View.GONE
                    }

                    holder.getView<TextView>(R.id.tv_date).text = s.createTime
                    // Stores without buy permission see masked amounts here, in the discount rows
                    // and in the goods prices.
                    if (UserInfoManager.isChildStoreNoBuyPermission()) {
                        holder.getView<TextView>(R.id.tv_orderAmount).text = "¥***"
                    } else {
                        holder.getView<TextView>(R.id.tv_orderAmount).text = formatRMBPrice(s.paymentMoney, 12, 12)
                    }

                    // A null or empty discountList hides the whole discount block.
                    if (!s.discountList.isNullOrEmpty()) {
                        holder.getView<View>(R.id.layout_discount).visibility = View.VISIBLE

                        holder.getView<RecyclerView>(R.id.recyclerViewTag).run {
                            // A fresh inner adapter is built on every bind from this order's
                            // discount list.
                            adapter = object : _BaseRecyclerAdapter<OrderListEntity.Discount>(R.layout.item_list_order_discount, s.discountList) {
                                override fun bindViewHolder(holder: _ViewHolder, position: Int, discount: OrderListEntity.Discount) {
                                    holder.getView<TextView>(R.id.tv_name).text = discount.actDesc

                                    if (UserInfoManager.isChildStoreNoBuyPermission()) {
                                        holder.getView<TextView>(R.id.tv_discount).text = "-¥***"
                                    } else {
                                        holder.getView<TextView>(R.id.tv_discount).text = "-¥${discount.discountMoney}"
                                    }
                                    // Discount types "2" and "3" share an icon. Any other type
                                    // sets no image.
                                    when (discount.type ?: "") {
                                        "1" -> holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_s_4)
                                        "2" -> holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_s_2)
                                        "3" -> holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_s_2)
                                    }
                                }
                            }
                        }
                    } else {
                        holder.getView<View>(R.id.layout_discount).visibility = View.GONE
                    }

                    holder.getView<RecyclerView>(R.id.recyclerView).run {
                        // The goods list gets a new adapter per bind, built from this order's
                        // detailList.
                        adapter = object : _BaseRecyclerAdapter<OrderListEntity.Goods>(R.layout.item_list_order_goods3, s.detailList) {
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OrderListEntity.Goods) {
                                // goodsImages is a comma-separated list, and only the first entry
                                // is loaded; "a.jpg,b.jpg" loads "a.jpg". A null list gives a null
                                // model, and Glide then shows the gray fallback. Gray also shows
                                // while loading and on error.
                                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                    .load(goods.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                    .apply(
                                        RequestOptions.bitmapTransform(
                                            MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))
                                        ).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray)
                                    )
                                    .into(holder.getView<ImageView>(R.id.iv_image))

                                holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                                if (UserInfoManager.isChildStoreNoBuyPermission()) {
                                    holder.getView<TextView>(R.id.tv_market).text = "¥***"
                                } else {
                                    holder.getView<TextView>(R.id.tv_market).text = "¥${goods.price}"
                                }

                                // package orders show no per-goods attributes
                                if (s.isPackage == "1") {
                                    holder.getView<TextView>(R.id.tv_attr).text = ""
                                } else {
                                    // For example, attrNames "Red" and quantity 6 give "Red；6件装；效期
                                    // " followed by termOfValidity.
                                    holder.getView<TextView>(R.id.tv_attr).text = "${goods.attrNames}；${goods.quantity}件装；效期 ${goods.termOfValidity}"
                                }
                                holder.getView<TextView>(R.id.tv_count).text = "×" + goods.buyCount

                                // Taps on a goods row open the same order detail as taps on the
                                // card, so the nested list does not leave a dead area.
                                holder.rootView.setOnClickListener {
                                    Intents.internalStartActivityForResult(this@OrderFragment, AppOrderDetailActivity::class.java, 33, arrayOf("extra_code" to s.orderCode))
                                }
                            }
                        }
                    }

                    // Every screen launched from a card uses the same request code.
                    // onActivityResult therefore refreshes on any RESULT_OK, whichever screen
                    // returned.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivityForResult(this@OrderFragment, AppOrderDetailActivity::class.java, 33, arrayOf("extra_code" to s.orderCode))
                    }
                    holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                        Intents.internalStartActivityForResult(this@OrderFragment, OrderCancelActivity::class.java, 33, arrayOf("extra_code" to s.orderCode))
                    }
                    holder.getView<View>(R.id.tv_pay).setOnClickListener {
                        Intents.internalStartActivityForResult(this@OrderFragment, OrderPayActivity::class.java, 33, arrayOf("extra_code" to s.orderCode))
                    }
                    holder.getView<View>(R.id.tv_take).setOnClickListener {
                        // The receipt request is sent only after the user confirms the dialog. It
                        // carries the order code as "code".
                        DialogUtils.showAlertDialog2(requireActivity(), "确定收到商品？") {
                            takeData._refreshData("code" to s.orderCode)
                        }
                    }
                    holder.getView<View>(R.id.tv_after).setOnClickListener {
                        Intents.internalStartActivityForResult(this@OrderFragment, AppAfterRequestActivity::class.java, 33, arrayOf("extra_code" to s.orderCode))
                    }

                    // Edit and upload open the same offline-payment screen, prefilled from the
                    // order's payer, remark and proof.
                    holder.getView<View>(R.id.tv_edit).setOnClickListener {
                        val entity = OfflineSubmitEntity(s.payer, s.payRemark, s.proof)
                        Intents.internalStartActivityForResult(this@OrderFragment, OrderOfflineUploadActivity::class.java, 33, arrayOf("extra_code" to s.orderCode, "extra_data" to entity))
                    }

                    holder.getView<View>(R.id.tv_upload).setOnClickListener {
                        val entity = OfflineSubmitEntity(s.payer, s.payRemark, s.proof)
                        Intents.internalStartActivityForResult(this@OrderFragment, OrderOfflineUploadActivity::class.java, 33, arrayOf("extra_code" to s.orderCode, "extra_data" to entity))
                    }

                    holder.getView<View>(R.id.tv_logistics).setOnClickListener {
                        Intents.internalStartActivityForResult(this@OrderFragment, AppOrderLogisticsActivity::class.java, 33, arrayOf("extra_code" to s.orderCode))
                    }
                }

                // Layout shown when the loaded list has no items.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_80
                }
            }

            requireView().recyclerView.adapter = adapter
        }

        /**
         * Receives every String posted on the default bus. Only this exact value triggers a
         * reload, which reuses the tab's current status and orderCode.
         */
        @Subscribe
        fun changeStoreInfo(info: String) {
            if (info == "notify_change_order_keyword") {
                loadData._refreshData("status" to status, "orderCode" to orderCode)
            }
        }

        /**
         * Matches the register call in onViewCreated, so events stop once the view is gone and
         * cannot reach a list whose layout is destroyed.
         */
        override fun onDestroyView() {
            super.onDestroyView()

            EventBus.getDefault().unregister(this)
        }

        /**
         * Any RESULT_OK reloads this tab with its own filter, whatever the request code. Cancelled
         * or failed results leave the list unchanged.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode != Activity.RESULT_OK) return

            loadData._refreshData("status" to status, "orderCode" to orderCode)
        }
    }
}
