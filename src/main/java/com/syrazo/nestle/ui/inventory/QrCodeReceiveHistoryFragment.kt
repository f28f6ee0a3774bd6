/*
 * Shows a filterable list of inbound stock records loaded through LoadData from
 * Api.InboundHistory. onViewCreated builds the list adapter first and then the loader, because the
 * loader's SimpleListRequestListener takes that adapter and the refresh layout. Each time the
 * fragment is shown, refreshData reloads using two filters: a month and an operator type. Tapping
 * the date or name labels opens a picker; the picker sets a filter, updates the label and reloads.
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.InboundHistoryEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.fragment_qrcode_history.*

class QrCodeReceiveHistoryFragment : BaseFragment() {

    // Assigned in initRequest, so calling refreshData before onViewCreated throws
    // UninitializedPropertyAccessException.
    private lateinit var loadData: LoadData<InboundHistoryEntity>

    // Assigned in initView; initRequest reads it, so initView must run first.
    private lateinit var adapter: _BaseRecyclerAdapter<InboundHistoryEntity.Item>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qrcode_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Must follow initView, since the listener built here needs the adapter.
        initRequest()
    }


    private fun initRequest() {
        loadData = LoadData(Api.InboundHistory, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                smartRefreshLayout, loadData, adapter
            )
        )
    }


    /**
     * 选择操作人
     * operatorType: 操作人类型：  003 门店，004 店员
     */
    private var operatorType: String? = null

    /**
     *  selectDate
     */
    private var inboundTime: String? = null

    private fun initView() {
        tv_date.setOnClickListener(this)
        tv_name.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<InboundHistoryEntity.Item>(R.layout.item_list_inbound_history) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: InboundHistoryEntity.Item
            ) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_code).text = "入库单号：${s.batchNo}"
                // A null inboundType becomes "" and falls to the else branch, so it is shown with
                // the plain inbound label; "2" and "3" get the two transfer labels.
                when (s.inboundType ?: "") {
                    "2" -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_type).text = "调拨出库"
                    }
                    "3" -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_type).text = "调拨入库"
                    }
                    else -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_type).text = "入库"
                    }
                }
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_date).text = "入库时间：${s.createTime}"

                // Only "003" is labelled as the store; every other value, null included, is
                // labelled as a clerk.
                if (s.operatorType == "003") {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "操作人员：[门店] ${s.operatorName}"
                } else {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "操作人员：[店员] ${s.operatorName}"
                }

                // Each bind creates a new inner adapter for the item's goodsList, so recycled rows
                // never keep the previous item's goods.
                holder.getView<RecyclerView>(com.syrazo.wyeth.R.id.recyclerView).adapter =
                    object : _BaseRecyclerAdapter<InboundHistoryEntity.Goods>(
                        R.layout.item_list_goods_count,
                        s.goodsList
                    ) {
                        override fun bindViewHolder(
                            holder: _ViewHolder,
                            p1: Int,
                            s: InboundHistoryEntity.Goods
                        ) {
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s.goodsName
                            // The quantity is prefixed with an asterisk, so a qty of 5 shows as
                            // "*5".
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_count).text = "*" + s.qty
                        }

                    }
                // Opens the detail screen and passes the item's id under "EXTRA-ID".
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                        this@QrCodeReceiveHistoryFragment,
                        InQuotaOrderInfoActivity::class.java,
                        "EXTRA-ID" to s.id
                    )
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        recyclerView.adapter = adapter
    }


    // Reloads every time the fragment is shown, first show included, keeping the current filters.
    override fun __onShowFragment(isFirst: Boolean) {
        refreshData()
    }

    private fun refreshData() {
        loadData._refreshData(Pair("inboundTime", inboundTime), Pair("operatorType", operatorType))
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_date -> {
                DialogUtils.showSelectMonth(requireActivity(), "入库时间") { year, month ->
                    if (month > 9) {
                        inboundTime = "${year}-$month"
                    } else {
                        inboundTime = "${year}-0$month"
                    }
                    tv_date.text = inboundTime
                    refreshData()
                }
            }
            com.syrazo.wyeth.R.id.tv_name -> {
                val list = arrayListOf<IdName>()
                // The "All" entry has a null id, so choosing it sets operatorType back to null.
                list.add(IdName(null,"全部"))
                // The store option is offered only to a store main account; the clerk option is
                // always offered.
                if (UserInfoManager.isStoreMainAccount()) {
                    list.add(IdName("003", "门店"))
                }
                list.add(IdName("004", "店员"))

                DialogUtils.selectItem(requireActivity(), "操作人", list) {
                    // Applies the choice to the filter and the label, then reloads with it.
                    operatorType = it.id
                    tv_name.text = it.name
                    refreshData()
                }
            }
        }
    }


    private data class DD(
        val name: String,
        val id: String?,
        val type: String?
    ) {
        /**
         * Returns only the name, so anywhere an instance is turned into text shows just its name.
         */
        override fun toString(): String {
            return this.name
        }
    }

}
