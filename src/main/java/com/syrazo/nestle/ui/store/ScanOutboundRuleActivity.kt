/*
 * Fetches one reward rule by the EXTRA-ID intent extra through Api.RuleInfo and shows its name,
 * validity range, calculation type, condition text, goods and gifts. initRequest attaches a
 * LoadingHelper on layout_context, and its __onComplete passes the response to initData, as in the
 * outbound history screen.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.RuleInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class ScanOutboundRuleActivity: BaseActivity(){

    private lateinit var id: String
    private lateinit var loadData: LoadData<RuleInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_outbound_rule)
        // A missing EXTRA-ID throws here, before any request is made.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    private fun initRequest(){
        loadData = LoadData<RuleInfoEntity>(Api.RuleInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<RuleInfoEntity>(findViewById<NestedScrollView>(R.id.layout_context), loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RuleInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData(
            "id" to id
        )
    }

    fun initData(data: RuleInfoEntity?) {
        data?.run{
            findViewById<TextView>(R.id.tv_name).text = rewardName
            findViewById<TextView>(R.id.tv_date).text = "$actStartTime ~ $actEndTime"
            // A null or unrecognised rule type leaves tv_calc unchanged.
            val type = rewardRuleType ?: ""
            when {
                type=="1" -> findViewById<TextView>(R.id.tv_calc).text = "单次"
                type=="2" -> findViewById<TextView>(R.id.tv_calc).text = "累加"
            }
            // Only "1" selects the sentence with the extra trailing clause; both sentences embed
            // the ruleCondition count, so a value of 5 appears as 5 in either text.
            if(isCapping=="1"){
                findViewById<TextView>(R.id.tv_rule).text = "以下商品单品出库录入${ruleCondition}件，所有礼品券各发一张，上不封顶"
            }else{
                findViewById<TextView>(R.id.tv_rule).text = "以下商品单品出库录入${ruleCondition}件，所有礼品券各发一张"
            }
            // Each SKU name ends with a full-width semicolon and sits on its own line; a null
            // skuList leaves the text null.
            findViewById<TextView>(R.id.tv_goods).text = skuList?.joinToString(separator = "\n") { it.skuName + "；" }
            // Gift names are formatted the same way as the goods.
            findViewById<TextView>(R.id.tv_gift).text = giftList.joinToString(separator = "\n") { it.name + "；" }
        }
    }
}
