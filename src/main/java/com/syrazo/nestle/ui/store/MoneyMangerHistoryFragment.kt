/*
 * Shows a paged list of withdrawal records and opens a detail screen for a tapped record.
 * onViewCreated builds the adapter first, then the LoadData request, because the
 * SimpleListRequestListener is given that adapter and the SmartRefreshLayout to fill and drive.
 * refreshData stores the status filter and reissues the request with it. Before initRequest runs,
 * loadData is null, so a call only records the status, and initRequest then uses that status for
 * the first load.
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
import com.syrazo.nestle.entity.WithdrawHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.nullOrEmptyHint

class MoneyMangerHistoryFragment : BaseFragment() {
    /**
     * Assigned in initView and handed to the list listener in initRequest, so it must exist before
     * that call.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<WithdrawHistoryEntity.Item>
    /**
     * Nullable so that refreshData can be called safely before the view, and with it the request,
     * exists.
     */
    private var loadData: LoadData<WithdrawHistoryEntity>? = null
    /**
     * Last status filter requested, kept so the first load after view creation uses a value set
     * earlier.
     */
    private var status: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_money_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initRequest reads the lateinit adapter, which would throw
        // UninitializedPropertyAccessException if initRequest ran first.
        initView()
        initRequest()
    }

    private fun initRequest() {
        val loadData = LoadData<WithdrawHistoryEntity>(Api.WithdrawHistory, this)
        this.loadData = loadData
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
        // Sends the first request with the stored status, which is null if refreshData was never
        // called.
        refreshData(status)
    }

    private fun initView() {
        adapter = object :
            _BaseRecyclerAdapter<WithdrawHistoryEntity.Item>(R.layout.item_list_money_history) {
            override fun bindViewHolder(
                viewHolder: _ViewHolder,
                position: Int,
                model: WithdrawHistoryEntity.Item
            ) {
                (viewHolder.getView(R.id.tv_earnings) as TextView).text = "到账金额：¥${model.incomeAmount}"
                (viewHolder.getView(com.syrazo.wyeth.R.id.tv_status) as TextView).text = model.statusName
                (viewHolder.getView(com.syrazo.wyeth.R.id.tv_code) as TextView).text = "提现编号：${model.withdrawNo}"
                (viewHolder.getView(com.syrazo.wyeth.R.id.tv_date) as TextView).text = "提现时间：${model.createTime}"
                // A null status becomes an empty string, so the check below is plain string
                // equality.
                val status = model.status ?: ""
                // Status "5" shows only failReason, falling back to the placeholder; any other
                // status prefers rejectReason, then failReason, then the placeholder (status "2"
                // with a null rejectReason and failReason "x" shows x).
                if (status == "5") {
                    (viewHolder.getView(com.syrazo.wyeth.R.id.tv_note) as TextView).text =
                        "备注说明：${nullOrEmptyHint(model.failReason, "无")}"
                } else {
                    (viewHolder.getView(com.syrazo.wyeth.R.id.tv_note) as TextView).text =
                        "备注说明：${nullOrEmptyHint(
                            model.rejectReason,
                            nullOrEmptyHint(model.failReason, "无")
                        )}"
                }
                // Set again on every bind, so a recycled holder opens the record it currently
                // shows, passing its id as "EXTRA-ID".
                viewHolder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                        this@MoneyMangerHistoryFragment,
                        WithdrawDetailActivity::class.java,
                        arrayOf("EXTRA-ID" to model.id)
                    )
                }
            }

            // Layout the adapter uses when the list has no items.
            override fun getEmptyLayoutResource() = R.layout.layout_empty_80
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun refreshData(status: String?) {
        this.status = status
        // The "status" pair is passed even when status is null.
        loadData?._refreshDataWithQueue("status" to status)
    }
}
