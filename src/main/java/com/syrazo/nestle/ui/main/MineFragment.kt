/*
 * Shows the signed-in store account's header, per-status order count badges and two grids of
 * shortcuts that open other screens. onViewCreated builds the views first, then creates two
 * loaders: order counts load at once, and store info loads each time the fragment is shown. A
 * store-info result is written to UserInfoManager.store, and then changeInfo redraws the header
 * from it. changeInfo also receives String keys posted on EventBus between onViewCreated and
 * onDestroyView. Returning from an order list opened with request code 44 reloads the counts.
 */
package com.syrazo.nestle.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.entity.OrderStatusCountEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.ui.goods.GoodsGroupActivity
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.inventory.InventoryCheckActivity
import com.syrazo.nestle.ui.inventory.StoreInventoryActivity
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.order.AppAfterOrderListActivity
import com.syrazo.nestle.ui.order.AppOrderListActivity
import com.syrazo.nestle.ui.order.CouponActivity
import com.syrazo.nestle.ui.order.CouponClientActivity
import com.syrazo.nestle.ui.store.InvoiceInfoActivity
import com.syrazo.nestle.ui.store.MoneyMangerActivity
import com.syrazo.nestle.ui.store.PurchaseTotalActivity
import com.syrazo.nestle.ui.store.StaffManagerActivity
import com.syrazo.nestle.ui.store.StoreManagerActivity
import com.syrazo.nestle.ui.user.HelpActivity
import com.syrazo.nestle.ui.user.MessageActivity
import com.syrazo.nestle.ui.user.ProtocolActivity
import com.syrazo.nestle.ui.user.SettingActivity
import com.syrazo.nestle.widget.dialog.UpdateNickNameDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.abs

// 我的
class MineFragment : BaseFragment() {

    /**
     * Order-count loader, assigned in initRequest; refreshed there once and again in
     * onActivityResult for request code 44.
     */
    private lateinit var loadData: LoadData<List<OrderStatusCountEntity>>
    /**
     * Store-info loader, assigned in initRequest but first refreshed from onShowFragment, not at
     * creation.
     */
    private lateinit var userData: LoadData<StoreInfoEntity>

    /**
     * Nickname editor for staff accounts, created in initView and shown from the nickname area
     * click.
     */
    private lateinit var nickNameDialog: UpdateNickNameDialog

    /**
     * Kept as a field, unlike the first grid's adapter, so the store-info listener can call
     * notifyDataSetChanged and redraw the unread red dot.
     */
    private lateinit var itemAdapter: _BaseRecyclerAdapter<ItemClass>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    /**
     * Runs the setup steps in a fixed order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView comes first because it sets itemAdapter, which the store-info listener reads
        // later.
        initView()
        initRequest()
        // From here on, posted String events reach changeInfo, which needs the view that now
        // exists; onDestroyView undoes this.
        EventBus.getDefault().register(this)
    }

    /**
     * Creates both loaders and attaches their listeners; only the order-count loader is started
     * here.
     */
    private fun initRequest() {
        loadData =
            LoadData<List<OrderStatusCountEntity>>(Api.OrderStatusCount, this).let {
                it._setOnLoadingListener(object : SimpleRequestListener<List<OrderStatusCountEntity>>() {
                    override fun onLoadComplete(
                        api: Api,
                        request: HttpRequest,
                        result: IHttpResult<List<OrderStatusCountEntity>>
                    ) {
                        // All four badges are hidden first, so a status missing from the new
                        // result does not keep showing an old count.
                        requireView().findViewById<TextView>(R.id.tv_unPayCount).isVisible = false
                        requireView().findViewById<TextView>(R.id.tv_unSendCount).isVisible = false
                        requireView().findViewById<TextView>(R.id.tv_unGetCount).isVisible = false
                        requireView().findViewById<TextView>(R.id.tv_completeCount).isVisible = false

                        // A null data list leaves every badge hidden; a null status becomes ""
                        // and, like any status other than the four below, matches no branch.
                        result.data?.forEach {
                            when (it.status ?: "") {
                                "20" -> {
                                    requireView().findViewById<TextView>(R.id.tv_unPayCount).isVisible =
                                        true
                                    // Counts above 99 are capped: 150 shows "99+", while 99 shows
                                    // "99". The same rule repeats for each status.
                                    requireView().findViewById<TextView>(R.id.tv_unPayCount).text =
                                        if (it.orderCount > 99) "99+" else it.orderCount.toString()
                                }
                                "30" -> {
                                    requireView().findViewById<TextView>(R.id.tv_unSendCount).isVisible =
                                        true
                                    requireView().findViewById<TextView>(R.id.tv_unSendCount).text =
                                        if (it.orderCount > 99) "99+" else it.orderCount.toString()
                                }
                                "40" -> {
                                    requireView().findViewById<TextView>(R.id.tv_unGetCount).isVisible =
                                        true
                                    requireView().findViewById<TextView>(R.id.tv_unGetCount).text =
                                        if (it.orderCount > 99) "99+" else it.orderCount.toString()
                                }
                                "100" -> {
                                    requireView().findViewById<TextView>(R.id.tv_completeCount).isVisible =
                                        true
                                    requireView().findViewById<TextView>(R.id.tv_completeCount).text =
                                        if (it.orderCount > 99) "99+" else it.orderCount.toString()
                                }
                            }

                        }
                    }
                })
                it
            }
        // Order counts are fetched here and later only when request code 44 returns.
        loadData._refreshData()

        userData =
            LoadData<StoreInfoEntity>(Api.StoreInfo, this).let {
                it._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
                    override fun onLoadComplete(
                        api: Api,
                        request: HttpRequest,
                        result: IHttpResult<StoreInfoEntity>
                    ) {
                        // The grid is redrawn when the new data reports unread "1" or its flag
                        // differs from the cached one. For example, cached "1" and new "0" differ,
                        // so the grid redraws and the dot clears; cached "0" and new "0" skip the
                        // redraw.
                        if (result.data.isUnReadMsg == "1" ||
                            UserInfoManager.store?.isUnReadMsg != result.data.isUnReadMsg
                        ) {
                            // The store is assigned before notifying because bindViewHolder reads
                            // UserInfoManager.store.isUnReadMsg.
                            UserInfoManager.store = result.data
                            itemAdapter.notifyDataSetChanged()
                        } else {
                            // The cache is still updated when no redraw is needed, so the header
                            // below uses fresh data.
                            UserInfoManager.store = result.data
                        }
                        // Redraws the name and nickname from the store just saved.
                        changeInfo("notify_change_info")
                    }
                })
                it
            }
    }

    /**
     * Store info reloads on every show, including the first; order counts do not.
     */
    override fun onShowFragment(isFirst: Boolean) {
        userData._refreshData()
    }

    /**
     * Wires clicks, draws the header from whatever store is cached, and builds both grids.
     */
    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_unGet).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unPay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_nickName).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_after).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_service).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_store).setOnClickListener(this)
        nickNameDialog = UpdateNickNameDialog(requireActivity())
        // If UserInfoManager.store is still null here, changeInfo leaves the header unchanged
        // until store info arrives.
        changeInfo("notify_change_info")
        // Draws the customer-service unread badge from QiYu's count.
        changeInfo("notify_change_kefu_message")
        // Scroll distance over which the header background fades in.
        val maxScrollY = dp(60)
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (abs(scrollY) >= maxScrollY) {
                    // Past the threshold, alpha is set to 1 only when it is not already 1.
                    if (requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha != 1f) {
                        requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = 1f
                    }
                } else {
                    // Alpha rises linearly with scroll: with a threshold of 180 px, scrollY 90
                    // gives 0.5.
                    requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha =
                        (abs(scrollY) * 1f / maxScrollY)
                }
            }

        // The first grid's items appear in insertion order, not index order. Items 3, 4, 7, 6 and
        // 8 are added only for the store main account.
        val data1 = ArrayList<ItemClass>()
        data1.add(ItemClass(1, "门店库存", R.drawable.ic_mine_1_1, StoreInventoryActivity::class.java))
        data1.add(ItemClass(2, "库存盘点", R.drawable.ic_mine_1_2, InventoryCheckActivity::class.java))
        if (UserInfoManager.isStoreMainAccount()) {
            data1.add(ItemClass(3, "套餐专区", R.drawable.ic_mine_1_3, GoodsGroupActivity::class.java))
            data1.add(ItemClass(4, "优惠券", R.drawable.ic_mine_1_4, CouponActivity::class.java))
            data1.add(ItemClass(7, "会员优惠券", R.drawable.ic_mine_1_4, CouponClientActivity::class.java))
        }
        data1.add(ItemClass(5, "卖货素材", R.drawable.ic_mine_1_5, MaterialActivity::class.java))
        if (UserInfoManager.isStoreMainAccount()) {
            data1.add(ItemClass(6, "店员管理", R.drawable.ic_mine_1_6, StaffManagerActivity::class.java))
            data1.add(ItemClass(8, "进销存", R.drawable.ic_mine_1_2, PurchaseTotalActivity::class.java))
        }
        data1.add(ItemClass(9, "我的收益", R.drawable.ic_mine_1_1, MoneyMangerActivity::class.java))
        // This adapter is not kept in a field. Its click opens s.clazz without a null check.
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).adapter =
            object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, data1) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: ItemClass) {
                    holder.getView<ImageView>(R.id.iv_image).setImageResource(s.res)
                    holder.getView<TextView>(R.id.tv_name).text = s.name
                    holder.rootView.setOnClickListener {
                        startActivity(Intent(requireActivity(), s.clazz))
                    }
                }
            }

        // The second grid gets address and invoice items only for the main account; its messages
        // item has index 3.
        val data2 = ArrayList<ItemClass>()
        if (UserInfoManager.isStoreMainAccount()) {
            data2.add(ItemClass(1, "收货地址", R.drawable.ic_mine_2_1, AddressActivity::class.java))
            data2.add(ItemClass(2, "开票信息", R.drawable.ic_mine_2_2, InvoiceInfoActivity::class.java))
        }
        data2.add(ItemClass(3, "消息通知", R.drawable.ic_mine_2_3, MessageActivity::class.java))
        data2.add(ItemClass(4, "平台协议", R.drawable.ic_mine_2_4, ProtocolActivity::class.java))
        data2.add(ItemClass(5, "帮助中心", R.drawable.ic_mine_2_5, HelpActivity::class.java))
        data2.add(ItemClass(6, "个人设置", R.drawable.ic_mine_2_6, SettingActivity::class.java))
        // Unlike the first grid, this adapter checks index for the red dot and checks clazz for
        // null.
        itemAdapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, data2) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: ItemClass) {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(s.res)
                holder.getView<TextView>(R.id.tv_name).text = s.name
                // Only index 3 can show the red dot. Every other item hides it explicitly, because
                // recycled holders may still carry a visible dot.
                if (s.index == 3) {
                    // 有未读消息时显示红点
                    if (UserInfoManager.store?.isUnReadMsg == "1") {
                        holder.getView<ImageView>(R.id.iv_redPoint).isVisible = true
                    } else {
                        holder.getView<ImageView>(R.id.iv_redPoint).isVisible = false
                    }
                } else {
                    holder.getView<ImageView>(R.id.iv_redPoint).isVisible = false
                }
                holder.rootView.setOnClickListener {
                    // An item without a target class shows a placeholder toast instead of opening
                    // a screen.
                    if (s.clazz == null) {
                        showCustomToast("功能开发中")
                    } else {
                        startActivity(Intent(requireActivity(), s.clazz))
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).adapter = itemAdapter
    }


    /**
     * Routes clicks from the views wired in initView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_nickName -> {
                // Main accounts edit the store profile; staff accounts edit their own nickname in
                // the dialog.
                if (UserInfoManager.isStoreMainAccount()) {
                    // [门店主账号]，跳转门店资料修改
                    Intents.internalStartActivity(this, StoreManagerActivity::class.java)
                } else {
                    // [店员账号]，修改店员昵称
                    nickNameDialog.show()
                }
            }
            // The four status entries open the same order list with tab index 1 to 4, and "more"
            // uses 0. All use request code 44, so coming back reloads the badges.
            R.id.tv_unPay -> {
                Intents.internalStartActivityForResult(
                    this,
                    AppOrderListActivity::class.java,
                    44,
                    "extra_index" to 1
                )
            }
            R.id.tv_unSend -> {
                Intents.internalStartActivityForResult(
                    this,
                    AppOrderListActivity::class.java,
                    44,
                    "extra_index" to 2
                )
            }
            R.id.tv_unGet -> {
                Intents.internalStartActivityForResult(
                    this,
                    AppOrderListActivity::class.java,
                    44,
                    "extra_index" to 3
                )
            }
            R.id.tv_complete -> {
                Intents.internalStartActivityForResult(
                    this,
                    AppOrderListActivity::class.java,
                    44,
                    "extra_index" to 4
                )
            }
            // After-sales orders open without a result code, so returning does not reload counts.
            R.id.tv_after -> {
                Intents.internalStartActivity(this, AppAfterOrderListActivity::class.java)
            }
            R.id.tv_more -> {
                Intents.internalStartActivityForResult(
                    this,
                    AppOrderListActivity::class.java,
                    44,
                    "extra_index" to 0
                )
            }
            // Opens the QiYu service screen with a label for this page.
            R.id.tv_service -> {
                QiYu.openServiceActivityForPage(requireActivity(), "我的页面")
            }
            // For staff accounts this click does nothing.
            R.id.layout_store -> {
                if (UserInfoManager.isStoreMainAccount()) {
                    // [门店主账号]，跳转门店资料修改
                    Intents.internalStartActivity(this, StoreManagerActivity::class.java)
                }
            }
        }
    }

    /**
     * Called both directly and as an EventBus subscriber; keys other than the two below are
     * ignored.
     */
    @Subscribe
    fun changeInfo(key: String) {
        when (key) {
            "notify_change_info" -> {
                // Does nothing while no store info is cached.
                UserInfoManager.store?.let {
                    // The account name passes through _Strings.hideMiddleText with 3, "****" and
                    // 4; a null userName leaves only the label.
                    requireView().findViewById<TextView>(R.id.tv_loginName).text =
                        "账号：${UserInfoManager.userName?.let { name -> _Strings.hideMiddleText(name, 3, "****", 4) } ?: ""}"
                    // Main accounts see shop names, no arrows and the order section. The staff
                    // branch leaves the order section's visibility as it is.
                    if (UserInfoManager.isStoreMainAccount()) {
                        requireView().findViewById<TextView>(R.id.tv_name)?.text = it.shopName
                        // Falls back to shopName when shopNickname is null.
                        requireView().findViewById<TextView>(R.id.tv_nickName).text =
                            "${it.shopNickname ?: it.shopName}"
                        requireView().findViewById<ImageView>(R.id.iv_arr).isVisible = false
                        requireView().findViewById<ImageView>(R.id.iv_arr2).isVisible = false
                        requireView().findViewById<LinearLayout>(R.id.layout_order).isVisible = true
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_name)?.text = it.employeeName
                        // Falls back to employeeName when employeeNickname is null.
                        requireView().findViewById<TextView>(R.id.tv_nickName).text =
                            "${it.employeeNickname ?: it.employeeName}"
                        // Deferred until after layout so lineCount reflects the newly set text.
                        // The view check stops the runnable if the view was destroyed in the
                        // meantime, since requireView would throw.
                        requireView().findViewById<TextView>(R.id.tv_nickName).post {
                            if (view == null) {
                                return@post
                            }
                            val lines =
                                requireView().findViewById<TextView>(R.id.tv_nickName).layout.lineCount
                            // Text that wraps to more than one line uses the second arrow;
                            // single-line text uses the first.
                            if (lines > 1) {
                                requireView().findViewById<ImageView>(R.id.iv_arr).isVisible = false
                                requireView().findViewById<ImageView>(R.id.iv_arr2).isVisible = true
                            } else {
                                requireView().findViewById<ImageView>(R.id.iv_arr).isVisible = true
                                requireView().findViewById<ImageView>(R.id.iv_arr2).isVisible = false
                            }
                        }
                    }
                }
            }
            "notify_change_kefu_message" -> {
                // QiYu's unread count decides the badge; zero or less hides it.
                if (QiYu.getUnreadCount() > 0) {
                    requireView().findViewById<LinearLayout>(R.id.layout_unReadCount).isVisible =
                        true
                    requireView().findViewById<_TextView>(R.id.tv_unReadCount).text =
                        QiYu.getUnreadCount().toString()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_unReadCount).isVisible =
                        false
                }
            }
        }
    }

    /**
     * Only request code 44 is handled, and resultCode is ignored, so any return from the order
     * list reloads the counts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            44 -> {
                loadData._refreshData()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onViewCreated, so posted events stop reaching changeInfo once
        // requireView can no longer return a view.
        EventBus.getDefault().unregister(this)
    }
}
