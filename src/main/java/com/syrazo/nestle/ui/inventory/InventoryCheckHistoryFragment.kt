/*
 * Shows the stock-check history as a refreshable list, optionally filtered by month. onViewCreated
 * builds the adapter, then wires LoadData for Api.InventoryHistory to a SimpleListRequestListener
 * that feeds that adapter and the SmartRefreshLayout. Loading starts whenever the fragment is
 * shown and again after a month is picked in the dialog. Both paths go through refreshData, which
 * sends the current date as checkTime.
 */
package com.syrazo.nestle.ui.inventory

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.InventoryHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.widget.view._TextView

class InventoryCheckHistoryFragment : BaseFragment() {

    private lateinit var loadData: LoadData<InventoryHistoryEntity>
    /**
     * This is null until a month is chosen, so the first loads send checkTime with no value;
     * afterwards it holds the formatted year-month.
     */
    private var date:String? = null
    private lateinit var adapter:_BaseRecyclerAdapter<InventoryHistoryEntity.Item>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_inventory_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initRequest, because the listener takes the lateinit adapter
        // and would throw UninitializedPropertyAccessException if it were not yet assigned.
        initView()
        initRequest()
    }
    private fun initRequest() {
        loadData = LoadData(Api.InventoryHistory, this)
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        loadData._setOnLoadingListener(SimpleListRequestListener<InventoryHistoryEntity>(refreshLayout, loadData,adapter))
    }
    private fun initView() {
        requireView().findViewById<_TextView>(R.id.tv_date).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<InventoryHistoryEntity.Item>(R.layout.item_list_inventory_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: InventoryHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = s.createTime
                // Equal counts mark the check as matching, in green; any difference marks it as
                // updated, in red. For example, original 10 and checked 8 shows red with
                // "库存从10至8".
                if (s.checkQty == s.originalQty) {
                    holder.getView<TextView>(R.id.tv_status).text = "盘点相符"
                    holder.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#47BE4D"))
                } else {
                    holder.getView<TextView>(R.id.tv_status).text = "盘点更新"
                    holder.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#C8161D"))
                }
                holder.getView<TextView>(R.id.tv_user).text = "操作人员：${s.operatorName}"
                holder.getView<TextView>(R.id.tv_count).text = "库存从${s.originalQty}至${s.checkQty}"
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
    /**
     * isFirst is ignored, so every time the fragment is shown the list reloads with whatever month
     * is stored.
     */
    override fun __onShowFragment(isFirst: Boolean) {
        refreshData()
    }

    private fun refreshData() {
        loadData._refreshData("checkTime" to date)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_date -> {
                // The picker returns the year as i and the month as i1. Months 10 to 12 are used
                // as they are, while month 3 becomes "03".
                DialogUtils.showSelectMonth(requireActivity(),"请选择月份") { i, i1 ->
                    // year-month, month padded to two digits
                    date = if (i1 > 9) "$i-$i1" else "$i-0$i1"
                    // The field shows the same string that is sent, then the list reloads for that
                    // month.
                    requireView().findViewById<_TextView>(R.id.tv_date).text = date
                    refreshData()
                }
            }
        }
    }
}
