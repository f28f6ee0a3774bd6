/*
 * Shows the outbound scan records as a pull-to-refresh list, filtered by operator and by month.
 * onViewCreated runs initView and then initRequest: initView builds the list adapter, and
 * initRequest creates the two requests and hands that adapter to the list listener. Picking an
 * operator or a month stores it in operatorUserId/operatorType or outboundTime, then calls
 * refreshData, which sends all three filters again. The operator picker opens from the staff
 * request's completion listener, and only main store accounts can trigger it.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.OutboundHistoryEntity
import com.syrazo.nestle.entity.OutboundStaffEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents

class ScanOutBoundHistoryFragment : BaseFragment(), View.OnClickListener {

    /**
     * History list request, assigned in initRequest, so refreshData must not run before
     * onViewCreated has finished.
     */
    private lateinit var loadData: LoadData<OutboundHistoryEntity>
    /**
     * Staff request, fired only from onClick for main store accounts; its result becomes the
     * operator picker's options.
     */
    private lateinit var userData: LoadData<List<OutboundStaffEntity>>
    private lateinit var adapter: _BaseRecyclerAdapter<OutboundHistoryEntity.Item>
    /**
     * operatorUserId and operatorType stay null until the picker sets them; choosing the first
     * entry for main accounts sets both back to null.
     */
    var operatorUserId: String? = null
    var operatorType: String? = null
    /**
     * Month filter in year-month form with a two-digit month, set only by the date picker.
     */
    private var outboundTime: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_outbound_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Must follow initView, because the list listener is built with adapter, which initView
        // assigns.
        initRequest()
    }

    private fun initRequest() {

        userData = LoadData(Api.OutboundStaff, this)
        userData._setOnLoadingListener(object : SimpleProgressRequestListener<List<OutboundStaffEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<OutboundStaffEntity>>) {
                // Main accounts get the all entry (null id and type), the store with type "003",
                // then every returned staff member with type "004". Other accounts get only their
                // own employee entry with type "004".
                val ds = ArrayList<DD>()
                if (UserInfoManager.isStoreMainAccount()) {
                    ds.add(DD("全部", null, null))

                    val store = UserInfoManager.getStore()
                    if (store != null) {
                        ds.add(DD(store.shopName, store.id, "003"))
                    }
                    ds.addAll((result.data as List<OutboundStaffEntity>).map {
                        DD(it.realName, it.id, "004")
                    })
                } else {
                    val store = UserInfoManager.getStore()
                    if (store != null) {
                        ds.add(DD(store.employeeName, store.employeeId, "004"))
                    }
                }

                // The chosen entry's id and type become the filters, its name labels the operator
                // view, and the list reloads.
                DialogUtils.selectItem(requireActivity(), "操作人", ds) {
                    operatorUserId = it.id
                    operatorType = it.type
                    requireView().findViewById<_TextView>(R.id.tv_user).text = it.name
                    refreshData()
                }
            }
        })

        loadData = LoadData(Api.OutboundHistory, this)
        // The listener receives the refresh layout, loadData and adapter; super runs before the
        // count header is touched.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<OutboundHistoryEntity>(requireView().findViewById(R.id.smartRefreshLayout), loadData, adapter) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<OutboundHistoryEntity>) {
                super.onLoadComplete(api, request, result)

                //设置数量
                if (request.isRefresh) {
                    // The count header is updated only on a refresh with a non-empty list, and its
                    // totals come from the response, not the adapter size; nothing here hides it
                    // again.
                    if (result.data.listData != null && result.data.listData!!.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_count).text = "共计 ${result.data.outboundCount} 条出库记录，${result.data.outboundGoodCount} 件出库商品"
                    }
                }
            }
        })
    }

    override fun __onFragmentFirstVisible() {
        // The first load happens when the fragment first becomes visible, using whatever filters
        // are set then, all null at first.
        refreshData()
    }

    private fun initView() {
       requireView().findViewById<_TextView>(R.id.tv_date).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_user).setOnClickListener(this)

        // One row per outbound record; each row holds a nested RecyclerView that lists that
        // record's goods.
        adapter = object : _BaseRecyclerAdapter<OutboundHistoryEntity.Item>(R.layout.item_list_outbound) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OutboundHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.operatorName
                holder.getView<TextView>(R.id.tv_date).text = s.createTime


                // A new inner adapter is created on every bind over s.goodsTraceabilityList, so
                // recycled rows never show another record's goods.
                holder.getView<RecyclerView>(R.id.recyclerView)
                    .setAdapter(object : _BaseRecyclerAdapter<OutboundHistoryEntity.GoodsTraceability>(R.layout.item_list_outbound_code, s.goodsTraceabilityList) {
                        override fun bindViewHolder(holder2: _ViewHolder, position: Int, s2: OutboundHistoryEntity.GoodsTraceability) {
                            holder2.getView<TextView>(R.id.tv_name).text = s2.materialName
                            // Shows the number of codes, for example three codes give "*3", and
                            // lists the codes one per line.
                            holder2.getView<TextView>(R.id.tv_count).text = "*${s2.traceabilityCode.size}"
                            holder2.getView<TextView>(R.id.tv_code).text = s2.traceabilityCode.joinToString("\n")

                            // Tapping a goods row opens the same detail screen as tapping the
                            // record, using the outer record's id s.id rather than anything from
                            // s2.
                            holder2.rootView.setOnClickListener {
                                run {
                                    Intents.internalStartActivity(this@ScanOutBoundHistoryFragment,
                                        ScanOutboundHistoryInfoActivity::class.java, arrayOf(Pair("EXTRA-ID", s.id)))
                                }
                            }
                        }
                    })

                holder.rootView.setOnClickListener {
                    run {
                        Intents.internalStartActivity(this@ScanOutBoundHistoryFragment,
                            ScanOutboundHistoryInfoActivity::class.java, arrayOf(Pair("EXTRA-ID", s.id)))
                    }
                }
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无出库信息记录"
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)


        //门店的默认显示当前用户
        if (!UserInfoManager.isStoreMainAccount()) {
            val store = UserInfoManager.getStore()
            if (store != null) {
                requireView().findViewById<_TextView>(R.id.tv_user).text = store.employeeName
            }
        }
    }

    fun refreshData() {
        // Each filter is sent as a name/value pair even when its value is null.
        loadData._refreshData(Pair("operatorId", operatorUserId)
                , Pair("operatorType", operatorType)
                , Pair("outboundTime", outboundTime))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_user -> {
                // Only main store accounts may change the operator, so the click does nothing for
                // others.
                if (!UserInfoManager.isStoreMainAccount()){
                    return
                }
                // Starts the staff request; the picker is shown from its completion listener in
                // initRequest, not here.
                userData._requestCache()
            }
            R.id.tv_date -> {
                DialogUtils.showSelectMonth(requireActivity(), "出库时间") { year, month ->
                    if (month > 9) {
                        outboundTime = "$year-$month"
                        requireView().findViewById<_TextView>(R.id.tv_date).text = "$year-$month"
                    } else {
                        outboundTime = "$year-0$month"
                        requireView().findViewById<_TextView>(R.id.tv_date).text = "$year-0$month"
                    }
                    refreshData()
                }
            }
        }
    }

    /**
     * Operator picker option; toString returns only name, so anything that renders the option as
     * text shows just the label.
     */
    data class DD(val name:String, val id: String?, val type:String?) {
        override fun toString(): String {
            return name
        }
    }
}
