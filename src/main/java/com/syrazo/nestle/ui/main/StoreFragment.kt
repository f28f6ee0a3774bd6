/*
 * Builds the store home screen: a grid of shortcut entries, a points balance, and two data panels
 * whose visibility depends on the signed-in account. onViewCreated wires the click targets and the
 * grid, applies the panel state once, creates the points loader and registers with EventBus. After
 * that, the points are reloaded each time the fragment is shown, and the panels are re-evaluated
 * whenever a "notify_change_info" string is posted. Registering in onViewCreated is paired with
 * unregistering in onDestroyView, so events only reach the fragment while its view exists.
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

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.IntegralValueEntity
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.formatBigIntValue2
import com.syrazo.nestle.ui.goods.MaterialActivity
import com.syrazo.nestle.ui.integral.IntegralInfoActivity
import com.syrazo.nestle.ui.integral.IntegralMallActivity
import com.syrazo.nestle.ui.order.AfterOrderListActivity
import com.syrazo.nestle.ui.order.OrderListActivity
import com.syrazo.nestle.ui.store.ClientListActivity
import com.syrazo.nestle.ui.store.ExpertConsultationActivity
import com.syrazo.nestle.ui.store.GiftVoucherActivity
import com.syrazo.nestle.ui.store.GiftVoucherWriteActivity
import com.syrazo.nestle.ui.store.LevelInfoActivity
import com.syrazo.nestle.ui.store.NutritionStudyActivity
import com.syrazo.nestle.ui.store.ScanOutboundActivity
import com.syrazo.nestle.ui.store.StoreHelpActivity
import com.syrazo.nestle.ui.store.TopicListActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.widget.TTFTextView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._FrameLayout
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.nullOrEmptyHint

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StoreFragment : BaseFragment(), View.OnClickListener {
    /**
     * Assigned in initRequest during onViewCreated; onShowFragment reads it, so it relies on the
     * view having been created first.
     */
    private lateinit var integralData: LoadData<IntegralValueEntity>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first because its closing changeInfo call sets the initial panel state;
        // registering last means only later posts go through the subscriber.
        initView();
        initRequest()
        EventBus.getDefault().register(this)
    }

    private fun initRequest() {
        integralData = LoadData(Api.IntegralValue, this)
        // On success the same formatted userScore goes into both labels; a null data payload
        // leaves whatever text they already had.
        integralData._setOnLoadingListener(object : SimpleRequestListener<IntegralValueEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<IntegralValueEntity>) {
                val data = result.data
                if (data != null) {
                    requireView().findViewById<TTFTextView>(R.id.tv_integral).text = formatBigIntValue2(data.userScore)
                    requireView().findViewById<TextView>(R.id.tv_integral2).text = formatBigIntValue2(data.userScore)
                }
            }
        })
    }

    private fun initView() {
        // Every view wired here is dispatched by the single onClick below.
        requireView().findViewById<TextView>(R.id.tv_level).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_1).setOnClickListener(this)
        requireView().findViewById<_FrameLayout>(R.id.layout_21).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_2).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_3).setOnClickListener(this)
        requireView().findViewById<_FrameLayout>(R.id.layout_23).setOnClickListener(this)

        // The adapter shows entries in list order, not by their numeric ids (11 comes before 8,
        // and 7 comes after 10). With shopTag "1" the grid has 16 entries; otherwise it has 13.
        val list: MutableList<ItemClass> = ArrayList()
        list!!.add(ItemClass(1, "卖货素材", R.drawable.ic_store_tp_5, MaterialActivity::class.java))
        // The store is read once here, so a later store change does not rebuild the grid. A null
        // store makes the safe call yield null, which drops the three extra entries.
        var store = UserInfoManager.getStore()
        if (store?.shopTag == "1") {
            list!!.add(ItemClass(2, "扫码出库", R.drawable.ic_store_tp_11, ScanOutboundActivity::class.java))
            list!!.add(ItemClass(3, "礼品券", R.drawable.ic_store_tp_14, GiftVoucherActivity::class.java))
            list!!.add(ItemClass(4, "礼品券核销", R.drawable.ic_store_tp_12, GiftVoucherWriteActivity::class.java))
        }
        list!!.add(ItemClass(5, "门店医助", R.drawable.ic_store_tp_13, StoreHelpActivity::class.java))
        list!!.add(ItemClass(6, "专题活动", R.drawable.ic_store_tp_1, TopicListActivity::class.java))
        // A null target class makes the click show the in-development toast instead of starting an
        // activity.
        list!!.add(ItemClass(11, "专家直播", R.drawable.ic_store_tp_7, null))
        list!!.add(ItemClass(8, "任务专区", R.drawable.ic_store_tp_3, null))
        list!!.add(ItemClass(9, "供应链金融", R.drawable.ic_store_tp_6, null))
        list!!.add(ItemClass(10, "积分商城", R.drawable.ic_store_tp_2, IntegralMallActivity::class.java))
        list!!.add(ItemClass(7, "营养课堂", R.drawable.ic_store_tp_4, NutritionStudyActivity::class.java))
        list!!.add(ItemClass(12, "专家咨询", R.drawable.ic_store_tp_9, ExpertConsultationActivity::class.java))
        list!!.add(ItemClass(13, "专属客服", R.drawable.ic_store_tp_10, KefuActivity::class.java))
        list!!.add(ItemClass(14, "会员管理", R.drawable.ic_store_tp_5, ClientListActivity::class.java))
        list!!.add(ItemClass(15, "会员订单", R.drawable.ic_store_tp_11, OrderListActivity::class.java))
        list!!.add(ItemClass(16, "会员售后", R.drawable.ic_store_tp_12, AfterOrderListActivity::class.java))
        val recyclerView = requireView().findViewById<_RecyclerView>(R.id.recyclerView)
        recyclerView.setAdapter(object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ItemClass) {
                (holder.getView(R.id.iv_image) as ImageView).setImageResource(s.res)
                (holder.getView(R.id.tv_name) as TextView).text = s.name
                // The listener is replaced on every bind, so a recycled row always opens the item
                // it currently shows.
                holder.rootView.setOnClickListener {
                    if (s.clazz == null) {
                        showCustomToast("功能开发中")
                    } else {
                        startActivity(Intent(requireActivity(), s.clazz))
                    }
                }
            }
        })
        // Applies the panel state for the current account right away, because the subscriber only
        // sees posts made after registration.
        changeInfo("notify_change_info");
    }

    override fun onShowFragment(isFirst: Boolean) {
        // Runs on every show, including the first, so the balance is fetched again each time.
        integralData._refreshData()
    }

    /**
     * Receives every String posted on the default bus; keys other than the one checked below are
     * ignored.
     */
    @Subscribe
    fun changeInfo(key: String) {
        if (key == "notify_change_info") {
            if (UserInfoManager.isLogin()) {
                var store = UserInfoManager.getStore()
                // A logged-in user with no store leaves both panels as they were.
                if (store != null) {
                    // The main account sees layout_data and its level text; other accounts see
                    // layout_data2, and the level text is left untouched.
                    if (UserInfoManager.isStoreMainAccount()) {
                        requireView().findViewById<LinearLayout>(R.id.layout_data).visibility = View.VISIBLE;
                        requireView().findViewById<LinearLayout>(R.id.layout_data2).visibility = View.GONE;
                        requireView().findViewById<TextView>(R.id.tv_level).text = store.levelName.nullOrEmptyHint("暂无等级")
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.layout_data).visibility = View.GONE;
                        requireView().findViewById<LinearLayout>(R.id.layout_data2).visibility = View.VISIBLE;
                    }
                }
            } else {
                // When logged out, both panels are hidden.
                requireView().findViewById<LinearLayout>(R.id.layout_data).visibility = View.GONE;
                requireView().findViewById<LinearLayout>(R.id.layout_data2).visibility = View.GONE;
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // layout_1 and layout_21 open the same screen; the mall is opened with extra_index 1
            // from layout_2 and with 2 from layout_3 or layout_23.
            R.id.layout_1, R.id.layout_21 -> Intents.internalStartActivity(this, IntegralInfoActivity::class.java)
            R.id.layout_2 -> Intents.internalStartActivity(this, IntegralMallActivity::class.java, "extra_index" to 1)
            R.id.layout_3, R.id.layout_23 -> Intents.internalStartActivity(this, IntegralMallActivity::class.java, "extra_index" to 2)
            // For non-main accounts, tapping the level does nothing.
            R.id.tv_level -> if (UserInfoManager.isStoreMainAccount()) {
                Intents.internalStartActivity(this, LevelInfoActivity::class.java)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so a recreated view registers again
        // without leaving a stale subscription, and changeInfo never calls requireView on a
        // destroyed view.
        EventBus.getDefault().unregister(this)
    }
}
