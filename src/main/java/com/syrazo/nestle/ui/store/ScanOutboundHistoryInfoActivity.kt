/*
 * Loads one outbound record using the id from the EXTRA-ID intent extra and shows it on screen.
 * onCreate reads the id, and initRequest builds a LoadData request against Api.OutboundInfo with a
 * LoadingHelper over the layout_context scroll view. The helper's __onComplete passes the response
 * data to initData. initData fills a RecyclerView with one row per goods traceability entry and
 * writes the time and member fields. Only when a receiveVO is present does it also reveal the rule
 * section and the gift details.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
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
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class ScanOutboundHistoryInfoActivity: BaseActivity(){

    private lateinit var id: String
    private lateinit var loadData: LoadData<OutboundInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outbound_history_info)
        // The !! throws if the activity starts without an EXTRA-ID string, so callers must always
        // supply it; the id must be set before initRequest sends it as the "id" parameter.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    private fun initRequest(){
        loadData = LoadData<OutboundInfoEntity>(Api.OutboundInfo, this)
        // The helper receives the same loadData it listens to, and views are filled only from
        // __onComplete, after the response arrives.
        loadData._setOnLoadingListener(object : LoadingHelper<OutboundInfoEntity>(findViewById<NestedScrollView>(R.id.layout_context), loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData(
            "id" to id
        )
    }

    fun initData(data: OutboundInfoEntity?) {
        // A null result leaves every view as the layout defines it.
        data?.run{
            findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OutboundInfoEntity.GoodsTraceability>(
                R.layout.item_list_outbound_code, goodsTraceabilityList) {

                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OutboundInfoEntity.GoodsTraceability) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = item.materialName
                    // The code count is shown with an asterisk prefix, so three codes give "*3".
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_count).text = "*${item.traceabilityCode.size}"
                    // Each traceability code goes on its own line.
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_code).text = item.traceabilityCode.joinToString(separator = "\n") { it }
                }
            }

            findViewById<TextView>(R.id.tv_date).text = createTime //时间
            findViewById<TextView>(R.id.tv_phone).text = memberPhone
            findViewById<TextView>(R.id.tv_nickName).text = memberName
            receiveVO?.run {
                findViewById<LinearLayout>(R.id.layout_rule).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_name).text = rewardName //规则名称
                findViewById<TextView>(R.id.tv_ruleDate).text = "$actStartTime ~ $actEndTime" //规则有效期
                // A null rule type becomes empty and matches neither branch, so tv_calc keeps its
                // layout text for any value other than "1" or "2".
                val type = rewardRuleType ?: ""
                when {
                    type=="1" -> findViewById<TextView>(R.id.tv_calc).text = "单次" //规则记算方式
                    type=="2" -> findViewById<TextView>(R.id.tv_calc).text = "累计" //规则记算方式
                }
                // Only the exact string "1" counts as having a gift; null or any other value takes
                // the else branch and hides layout_gift.
                if(isReceive == "1"){ //是否有礼品
                    findViewById<TextView>(R.id.tv_status).text = "是"
                    findViewById<LinearLayout>(R.id.layout_gift).visibility = View.VISIBLE
                    // Comma-separated names are shown one per line, so "A,B" shows A above B; a
                    // null name leaves the text null.
                    findViewById<TextView>(R.id.tv_gift).text = name?.split(",")?.joinToString(separator = "\n") { it } //礼品名称
                    findViewById<TextView>(R.id.tv_code).text = redeemCode?.split(",")?.joinToString(separator = "\n") { it } //兑换码
                }else{
                    findViewById<TextView>(R.id.tv_status).text = "否"
                    findViewById<LinearLayout>(R.id.layout_gift).visibility = View.GONE
                }
            }
        }
    }
}
