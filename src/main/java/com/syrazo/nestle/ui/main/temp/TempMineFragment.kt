/*
 * Fills the "mine" screen for a visitor who has not logged in. It inflates the layout, writes
 * placeholder name and account text, and fills two grids of menu cells. Every order-status label,
 * the service and store views, and every grid cell lead to the same call,
 * DialogUtils.showVisitorLogin, so no tap here opens another screen. The fragment itself is the
 * click listener for the fixed views, while each grid cell gets its own lambda during binding.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.order.CouponActivity
import com.syrazo.nestle.ui.store.InvoiceInfoActivity
import com.syrazo.nestle.ui.store.StaffManagerActivity
import com.syrazo.nestle.ui.user.HelpActivity
import com.syrazo.nestle.ui.user.MessageActivity
import com.syrazo.nestle.ui.user.ProtocolActivity
import com.syrazo.nestle.ui.user.SettingActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.widget.view._TextView

// 游客模式下的"我的"页面，所有点击都提示登录
class TempMineFragment : BaseFragment() {

    /**
     * The view is inflated without attaching it to the container (attachToRoot false), because the
     * fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView has returned the view, which is what lets initView call
        // requireView without it throwing.
        initView()
    }


    /**
     * Each lookup goes through requireView, so this must only run while the fragment has a view;
     * calling it after onDestroyView would throw IllegalStateException.
     */
    private fun initView() {
        // The visitor text is fixed, and the account value is shown as a dash placeholder instead
        // of any user data.
        requireView().findViewById<TextView>(R.id.tv_name).text = "游客状态，请先登录"
        requireView().findViewById<TextView>(R.id.tv_loginName).text = "账号：--"

        // Passing this works because the fragment is a View.OnClickListener. All eight views end
        // up in onClick, which does not check which view was tapped.
        requireView().findViewById<TextView>(R.id.tv_unGet).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unPay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_after).setOnClickListener(this)
        // This view is looked up as the library _TextView and the store entry as a LinearLayout;
        // if the layout held other view types, the cast would fail at runtime.
        requireView().findViewById<_TextView>(R.id.tv_service).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_store).setOnClickListener(this)

        // Each ItemClass carries a number, a label, an icon resource and an Activity class or
        // null, and the adapter below reads only the label and icon.
        val list1: MutableList<ItemClass> = mutableListOf()
        list1.add(ItemClass(1, "商品库存", R.drawable.ic_mine_1_1, null))
        list1.add(ItemClass(2, "库存盘点", R.drawable.ic_mine_1_2, null))
        list1.add(ItemClass(3, "套餐专区", R.drawable.ic_mine_1_3, null))
        list1.add(ItemClass(4, "优惠券", R.drawable.ic_mine_1_4, CouponActivity::class.java))
        list1.add(ItemClass(5, "卖货素材", R.drawable.ic_mine_1_5, MaterialActivity::class.java))
        list1.add(ItemClass(6, "店员管理", R.drawable.ic_mine_1_6, StaffManagerActivity::class.java))
        // The anonymous adapter subclass inflates item_grid_txt_image for each of the six entries
        // and binds them one by one.
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).adapter =
            object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list1) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ItemClass) {
                    // The image and name ids here come from the com.syrazo.wyeth R class, not from
                    // this module's R.
                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(item.res)
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = item.name
                    // The listener reads neither item nor position, so every cell shows the same
                    // login prompt, whether its Activity class is set or null.
                    holder.rootView.setOnClickListener {
                        DialogUtils.showVisitorLogin(requireActivity());
                    }
                }
            }

        // The second grid is built the same way, and all six entries here name an Activity, yet a
        // tap still only shows the login prompt.
        val list2: MutableList<ItemClass> = mutableListOf()
        list2.add(ItemClass(1, "收货地址", R.drawable.ic_mine_2_1, AddressActivity::class.java))
        list2.add(ItemClass(2, "开票信息", R.drawable.ic_mine_2_2, InvoiceInfoActivity::class.java))
        list2.add(ItemClass(3, "消息通知", R.drawable.ic_mine_2_3, MessageActivity::class.java))
        list2.add(ItemClass(4, "平台协议", R.drawable.ic_mine_2_4, ProtocolActivity::class.java))
        list2.add(ItemClass(5, "帮助中心", R.drawable.ic_mine_2_5, HelpActivity::class.java))
        list2.add(ItemClass(6, "个人设置", R.drawable.ic_mine_2_6, SettingActivity::class.java))
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).adapter =
            object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list2) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ItemClass) {
                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(item.res)
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = item.name
                    holder.rootView.setOnClickListener {
                        DialogUtils.showVisitorLogin(requireActivity());
                    }
                }
            }

    }

    /**
     * This handles the eight views registered in initView. v is not examined, so any of them shows
     * the visitor login dialog over the host activity.
     */
    override fun onClick(v: View) {
        DialogUtils.showVisitorLogin(requireActivity())
    }

}
