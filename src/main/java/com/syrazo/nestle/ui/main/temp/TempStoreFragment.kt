/*
 * Fills the store-keeper screen for a visitor, setting a placeholder level label and filling one
 * grid of thirteen feature cells from a fixed list. A click on any cell shows
 * DialogUtils.showVisitorLogin for the host activity, so none of the Activity classes in the list
 * is opened from here. initView runs from onViewCreated, after the layout has been inflated.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.integral.IntegralMallActivity
import com.syrazo.nestle.ui.store.GiftVoucherActivity
import com.syrazo.nestle.ui.store.GiftVoucherWriteActivity
import com.syrazo.nestle.ui.store.NutritionStudyActivity
import com.syrazo.nestle.ui.store.ScanOutboundActivity
import com.syrazo.nestle.ui.store.StoreHelpActivity
import com.syrazo.nestle.ui.store.TopicListActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.widget.view._RecyclerView

// 游客模式下的管家页面，所有点击都提示登录
class TempStoreFragment : BaseFragment() {

    /**
     * The view is not attached to the container here, because the fragment manager attaches the
     * returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView is called here rather than in onCreateView because it reads views through
        // requireView, which needs the fragment's view to already be set.
        initView()
    }

    private fun initView() {
        // This fixed text is shown in visitor mode, and nothing is loaded for the level.
        requireView().findViewById<TextView>(R.id.tv_level).text = "暂无等级"
        // The thirteen entries have numbers that are not in ascending order (11 comes before 8, 9,
        // 10 and 7), and no code here sorts by them. Four entries carry a null Activity class.
        val list1: MutableList<ItemClass> = mutableListOf()
        list1.add(ItemClass(1, "卖货素材", R.drawable.ic_store_tp_5, MaterialActivity::class.java))
        list1.add(ItemClass(2, "扫码出库", R.drawable.ic_store_tp_11, ScanOutboundActivity::class.java))
        list1.add(ItemClass(3, "礼品券", R.drawable.ic_store_tp_14, GiftVoucherActivity::class.java))
        list1.add(ItemClass(4, "礼品券核销", R.drawable.ic_store_tp_12, GiftVoucherWriteActivity::class.java))
        list1.add(ItemClass(5, "门店医助", R.drawable.ic_store_tp_13, StoreHelpActivity::class.java))
        list1.add(ItemClass(6, "专题活动", R.drawable.ic_store_tp_1, TopicListActivity::class.java))
        list1.add(ItemClass(11, "专家直播", R.drawable.ic_store_tp_7, null))
        list1.add(ItemClass(8, "任务专区", R.drawable.ic_store_tp_3, null))
        list1.add(ItemClass(9, "供应链金融", R.drawable.ic_store_tp_6, null))
        list1.add(ItemClass(10, "积分商城", R.drawable.ic_store_tp_2, IntegralMallActivity::class.java))
        list1.add(ItemClass(7, "营养课堂", R.drawable.ic_store_tp_4, NutritionStudyActivity::class.java))
        list1.add(ItemClass(12, "专家咨询", R.drawable.ic_store_tp_9, null))
        list1.add(ItemClass(13, "专属客服", R.drawable.ic_store_tp_10, KefuActivity::class.java))
        // The adapter is set on the library _RecyclerView and binds the icon and label of each
        // ItemClass into item_grid_txt_image.
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list1) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ItemClass) {
                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageResource(item.res)
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = item.name
                    // The listener does not read the item, so cells with or without an Activity
                    // class behave the same and only prompt for login.
                    holder.rootView.setOnClickListener {
                        DialogUtils.showVisitorLogin(requireActivity())
                    }
                }
            }
    }

}
