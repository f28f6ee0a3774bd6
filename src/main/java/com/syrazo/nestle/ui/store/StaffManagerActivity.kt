/*
 * Manages the store's staff. Api.StaffList supplies a paged list through
 * SimpleListRequestListener, and Api.StaffSales supplies per-staff sales, kept in the sales map by
 * staff id and looked up while rows are bound. Each list refresh, but not load-more, asks for the
 * sales again; when they arrive, the map is rebuilt and every row is redrawn. A row can reset that
 * staff member's password after a confirmation (Api.StaffReset, whose result opens a dialog) or
 * open StaffEditActivity with code 22. The add button opens StaffAppendActivity with code 11, and
 * a RESULT_OK from either reloads the list.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StaffListEntity
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.StaffSalesEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents

/**
 * @desc 店员管理: 店员列表及各自的销售统计, 重置密码, 添加/编辑店员
 */
class StaffManagerActivity : BaseActivity() {

    internal lateinit var adapter: _BaseRecyclerAdapter<StaffListEntity.Item>
    private lateinit var loadData: LoadData<StaffListEntity>
    private lateinit var salesData: LoadData<List<StaffSalesEntity>>
    internal lateinit var resetData: LoadData<StaffResetEntity>

    // 店员 id -> 销售统计
    internal val sales = HashMap<String, StaffSalesEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_manager)
        // the list listener takes the adapter, so initView runs first
        initView()
        // salesData is assigned inside initRequest before the list request starts, so the list
        // callback can call it.
        initRequest()
    }

    private fun initRequest() {
        salesData = LoadData(Api.StaffSales, this)
        salesData._setOnLoadingListener(object : SimpleRequestListener<List<StaffSalesEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<StaffSalesEntity>>) {
                sales.clear()
                // The map is cleared first, so staff missing from the new response show no sales.
                // A null list leaves it empty, and a repeated id keeps the last entry.
                result.data?.forEach { sales[it.id] = it }
                // Redraws every row, because any row's sales text may have changed.
                adapter.notifyDataSetChanged()
            }
        })
        resetData = LoadData(Api.StaffReset, this)
        resetData._setOnLoadingListener(object : SimpleProgressRequestListener<StaffResetEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StaffResetEntity>) {
                // shows the account and its new password
                DialogUtils.showStaffSuccess(this@StaffManagerActivity, result.data)
            }
        })
        loadData = LoadData(Api.StaffList, this)
        loadData._setOnLoadingListener(object : SimpleListRequestListener<StaffListEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StaffListEntity>) {
                // super fills the adapter and the refresh state first. Only a refresh then asks
                // for sales again, so appending a page keeps the current map.
                super.onLoadComplete(api, request, result)
                // the sales of every staff member come in one list
                if (request.isRefresh) salesData._refreshData()
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_append).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<StaffListEntity.Item>(R.layout.item_list_staff) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无店员"
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StaffListEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.realName
                //status：0离职，1：在职
                holder.getView<TextView>(R.id.tv_status).text = if (s.status == "1") "在职" else "离职"
                holder.getView<TextView>(R.id.tv_phone).text = "账号：${s.phone}"
                val sale = sales[s.id]
                // Staff with no entry in the map get an empty sales line.
                holder.getView<TextView>(R.id.tv_sales).text = if (sale == null) "" else
                    "销售订单：${sale.saleOrderCount}单  销售数量：${sale.saleSkuCount}  会员：${sale.memberCount}人\n" +
                            "销售金额：¥${sale.saleOrderAmount}  收益：¥${sale.incomeAmount}"
                holder.getView<View>(R.id.tv_reset).setOnClickListener {
                    DialogUtils.showAlertDialog2(this@StaffManagerActivity, "确定重置${s.realName}的登录密码？") {
                        // The reset is sent only after the user confirms, with just the staff id.
                        resetData._refreshData("id" to s.id)
                    }
                }
                holder.getView<View>(R.id.tv_edit).setOnClickListener {
                    // Request code 22 is matched in onActivityResult to reload the list after a
                    // saved edit.
                    Intents.internalStartActivityForResult(this@StaffManagerActivity, StaffEditActivity::class.java, 22, arrayOf("EXTRA-ID" to s.id))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_append -> {
                // Request code 11 is matched in onActivityResult to reload the list after a saved
                // addition.
                Intents.internalStartActivityForResult(this, StaffAppendActivity::class.java, 11, emptyArray<Pair<String, Any?>>())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a saved add (11) or edit (22) reloads the list; a cancel leaves it
        if (resultCode == Activity.RESULT_OK && (requestCode == 11 || requestCode == 22)) {
            // Reloads from the first page, and that refresh's completion also asks for the sales
            // again.
            loadData._refreshData()
        }
    }
}
