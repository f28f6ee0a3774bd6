/*
 * Shows the details of one outbound order, fetched from the server by the id passed in the
 * launching intent. onCreate reads that id and then calls initRequest, which wires a LoadData
 * request to a LoadingHelper bound to the scroll view. When the request completes, initData fills
 * the screen: the order code, a list of goods with their traceability codes, and a list of
 * label/value rows. The rows appear in the order they are added to that list.
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OutboundInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.nullOrEmptyHint

class OutQuotaOrderInfoActivity : BaseActivity() {
    private lateinit var id: String
    private lateinit var loadData: LoadData<OutboundInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quota_out_order_info)

        // The extra is required: if it is missing, the !! throws and the activity crashes before
        // any request is made.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<OutboundInfoEntity>(Api.OutboundInfo, this)
        // The listener is attached before _refreshData runs, so the completion callback is in
        // place when the result arrives.
        loadData._setOnLoadingListener(object : LoadingHelper<OutboundInfoEntity>(findViewById<NestedScrollView>(R.id.scrollView), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData("id" to id)
    }

    private fun initData(data: OutboundInfoEntity) {
        findViewById<TextView>(R.id.tv_code).text = "订单号：${data.orderCode}"
        // Each goods row shows its traceability codes one per line, for example ["A1", "B2"]
        // becomes "A1\nB2".
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = object : _BaseRecyclerAdapter<OutboundInfoEntity.GoodsTraceability>(R.layout.item_list_quota_goods, data.goodsTraceabilityList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OutboundInfoEntity.GoodsTraceability) {
                holder.getView<TextView>(R.id.tv_name).text = s.materialName
                holder.getView<TextView>(R.id.tv_count).text = "*${s.qty}"
                holder.getView<TextView>(R.id.tv_code).text = s.traceabilityCode
                        .joinToString("\n") { it }
            }
        }

        val r = mutableListOf<IdName>()
        r.add(IdName("出库时间", data.createTime))
        r.add(IdName("会员手机号", data.memberPhone))
        // Mask the middle of the member name
        r.add(IdName("会员姓名", data.memberName.let {
            // A null name becomes an empty string. Names of length 0 or 1 are shown unchanged.
            var memberName = data.memberName ?: ""
            if (memberName.length > 1) {
                memberName = when (memberName.length) {
                    2 -> memberName.take(1) + "*"
                    else -> {
                        val p1 = memberName.take(1)
                        val c1 = p1.toCharArray().first()
                        // If the first character's code is above 50000, two leading characters are
                        // kept. For example, "Abcd" becomes "A*d", while "AB" becomes "A*".
                        val p1_ = if (c1.code > 50000) memberName.take(2) else p1
                        val p2 = memberName.takeLast(1)
                        val c2 = p2.toCharArray().first()
                        val p2_ = if (c2.code > 50000) memberName.takeLast(2) else p2
                        p1_ + "*" + p2_
                    }
                }
            }
            memberName
        }))
        // The activity-name row is only added when isOutPrize is exactly "1".
        if (data.isOutPrize == "1") {
            r.add(IdName("会员活动名称", nullOrEmptyHint(data.memberApplyActName, data.memberVerifyCardName)))
        }
        r.add(IdName("操作人", data.operatorName))
        // A null operatorType falls through as an empty string, so it adds no role row, and
        // neither does any unlisted code.
        when (data.operatorType ?: "") {
            "010" -> r.add(IdName("操作角色", "促销员"))
            "004" -> r.add(IdName("操作角色", "店员"))
            "003" -> r.add(IdName("操作角色", "门店"))
        }

        findViewById<RecyclerView>(R.id.recyclerView2).adapter = object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info, r) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IdName) {
                holder.getView<TextView>(R.id.tv_name).text = s.id
                holder.getView<TextView>(R.id.tv_value).text = s.name
            }
        }

    }
}
