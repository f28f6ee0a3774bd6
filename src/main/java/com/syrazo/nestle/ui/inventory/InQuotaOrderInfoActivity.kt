/*
 * Shows one inbound order. onCreate reads the order id from the intent, initRequest asks LoadData
 * for Api.InboundInfo with that id, and the LoadingHelper callback hands the loaded entity to
 * initData. initData fills the order-number header, a goods list in recyclerView1 and a
 * label/value detail list in recyclerView2, each through an anonymous _BaseRecyclerAdapter.
 * loadData and id are lateinit and are set in onCreate's call chain, so nothing may touch them
 * before onCreate runs.
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.InboundInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.nullOrEmptyHint

class InQuotaOrderInfoActivity : BaseActivity() {

    private lateinit var loadData: LoadData<InboundInfoEntity>
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quota_in_order_info)
        // The launching intent must carry an EXTRA-ID string; if it is absent, the !! throws
        // NullPointerException inside onCreate.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.InboundInfo, this)
        val sv = findViewById<NestedScrollView>(R.id.scrollView)
        // Only the completion hook is overridden, so the screen is filled only when a result
        // arrives, with result.data passed straight to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<InboundInfoEntity>(sv, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<InboundInfoEntity>) {
                initData(result.data)
            }

        })
        // This sends the id as the "id" parameter. The views are filled later from the callback,
        // not here.
        loadData._refreshData("id" to id)

    }

    internal fun initData(data: InboundInfoEntity) {
        findViewById<TextView>(R.id.tv_code).text = "入库单号：${data.batchNo}"
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = object : _BaseRecyclerAdapter<InboundInfoEntity.Goods>(
            R.layout.item_list_quota_goods, data.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: InboundInfoEntity.Goods) {
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                holder.getView<TextView>(R.id.tv_count).text = "*${s.goodsCount}"
                // Each QR code goes on its own line; an empty code list leaves the field blank.
                holder.getView<TextView>(R.id.tv_code).text = s.qrCodeList.joinToString(separator = "\n") { it }
            }

        }

        val list = ArrayList<IdName>()
        // A null type becomes an empty string, which matches no branch. Any unlisted value adds no
        // type row, so the list ends with four to six rows; for example, type "2" plus operator
        // type "004" gives six.
        when (data.inboundType?:"") {
            "1" -> list.add(IdName("订单类型", "入库"))
            "2" -> list.add(IdName("订单类型", "调拨出库"))
            "3" -> list.add(IdName("订单类型", "调拨入库"))
        }
        // Only the source-shop row goes through nullOrEmptyHint; the other values are shown as
        // received.
        list.add(IdName("调出门店", data.fromShopName.nullOrEmptyHint("--")))
        list.add(IdName("调入门店", data.shopName))
        list.add(IdName("入库时间", data.createTime))
        list.add(IdName("操作人员", data.operatorName))

        when (data.operatorType?:"") {
            "003" -> list.add(IdName("操作类型", "门店"))
            "004" -> list.add(IdName("操作类型", "店员"))
            "010" -> list.add(IdName("操作类型", "促销员"))
        }

        findViewById<RecyclerView>(R.id.recyclerView2).adapter =
            object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info, list) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: IdName) {
                    // IdName's id serves as the row label and name as its value.
                    holder.getView<TextView>(R.id.tv_name).text = s.id
                    holder.getView<TextView>(R.id.tv_value).text = s.name
                }

            }
    }
}
