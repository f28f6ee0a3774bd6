/*
 * Shows the member list page by page through SimpleListRequestListener with Api.EmployeeList,
 * which handles pull-to-refresh, load-more and the no-more-data state. Each row shows the
 * nickname, phone, registration time and order amount. Tapping a row opens ClientDetailActivity
 * with the item's id under "EXTRA-ID". An empty result shows layout_empty.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.EmployeeListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents

// 会员管理
class ClientListActivity : BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<EmployeeListEntity.Item>
    private lateinit var loadData: LoadData<EmployeeListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_list)

        // initView must run first, because the list listener built in initRequest takes the
        // adapter, which stays unassigned until initView runs.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.EmployeeList, this)
        // The listener's constructor registers the refresh and load-more handlers on the layout,
        // so later gestures send requests through this same loadData.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))

        // Requests the first page with no parameters; later pages come only from load-more
        // gestures.
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<EmployeeListEntity.Item>(R.layout.item_list_client) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: EmployeeListEntity.Item) {
                    holder.getView<TextView>(R.id.tv_name).text = s.nickName
                    holder.getView<TextView>(R.id.tv_phone).text = s.phone
                    holder.getView<TextView>(R.id.tv_date).text = "注册：${s.createTime}"
                    // orderAmount is printed as given after the "¥" sign, with no formatting.
                    holder.getView<TextView>(R.id.tv_price).text = "¥${s.orderAmount}"

                    // The member's id opens the member detail.
                    holder.rootView.setOnClickListener {
                        // The click listener is set again on every bind and captures that bind's
                        // item, so a recycled row opens the member it currently shows.
                        Intents.internalStartActivity(this@ClientListActivity, ClientDetailActivity::class.java, "EXTRA-ID" to s.id)
                    }
                }

                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
