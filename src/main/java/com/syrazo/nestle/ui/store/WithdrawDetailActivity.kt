/*
 * Shows the items of a withdrawal order in a pull-to-refresh list. The "EXTRA-ID" extra decides
 * the endpoint: WithdrawOrderInfo when it is null or blank, otherwise WithdrawOrderInfo2. In both
 * cases it is also sent as the "id" parameter. SimpleListRequestListener links the request to the
 * refresh layout and the adapter, and the layout's autoRefresh starts the first load.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.WithdrawOrderInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

// 提现明细
class WithdrawDetailActivity : BaseActivity() {
    private lateinit var loadData: LoadData<WithdrawOrderInfoEntity>
    private var orderId: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<WithdrawOrderInfoEntity.Item>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_info)
        orderId = intent?.getStringExtra("EXTRA-ID")
        initView()
        // initView must run first, because initRequest passes the lateinit adapter that initView
        // creates.
        initRequest()
    }

    private fun initRequest() {
        loadData = if (orderId.isNullOrBlank()) {
            LoadData(Api.WithdrawOrderInfo, this)
        } else {
            LoadData(Api.WithdrawOrderInfo2, this)
        }
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        // The id parameter is set even when it is null or blank.
        loadData._setRequestParams("id" to orderId)
        // The first load starts through the refresh layout and not by calling loadData directly.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<WithdrawOrderInfoEntity.Item>(R.layout.item_list_earnings_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: WithdrawOrderInfoEntity.Item) {
                (holder.getView(R.id.tv_name) as TextView).text = "收益"
                (holder.getView(R.id.tv_orderSn) as TextView).text = "订单号：${s.orderCode}"
                // The amount is a string, and every minus sign is stripped for display, so
                // "-12.50" shows as "-¥12.50" and "30" shows as "+¥30".
                if (s.amount?.contains("-") == true) {
                    (holder.getView(R.id.tv_earnings) as TextView).text = "-¥${s.amount.replace("-", "")}"
                } else {
                    (holder.getView(R.id.tv_earnings) as TextView).text = "+¥${s.amount}"
                }
                holder.rootView.setOnClickListener {
                }
            }

            // The adapter uses this layout when the list has no items.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

}
