/*
 * Shows consultation coupons in three tabs and loads them page by page through LoadData from
 * Api.ExpertConsultList. An inline adapter binds the rows. onCreate builds the views first, so the
 * adapter exists when initRequest hands it, with the refresh layout and loadData, to
 * SimpleListRequestListener. Picking a tab records its index in currentIndex and reloads with
 * status "1", "2" or "3". bindViewHolder reads currentIndex to decide how the action button
 * behaves, and a successful return from the share screen reloads the data.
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
import com.syrazo.nestle.entity.ExpertConsultEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._TextViews
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

class ExpertConsultationActivity : BaseActivity() {

    /**
     * Created in initRequest, and both the tab callback and onActivityResult use it, so they rely
     * on initRequest having run.
     */
    private lateinit var loadData: LoadData<ExpertConsultEntity>
    /**
     * Holds the last picked tab position, 0 to 2. It starts at 0 to match the first request's
     * status "1", and rows are bound by this value, not by the row's own status.
     */
    private var currentIndex=0
    /**
     * Built in initView, and it must exist before initRequest passes it to the list listener.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<ExpertConsultEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_consult)
        // The order matters because initRequest passes adapter, which initView assigns.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.ExpertConsultList, this)
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                smartRefreshLayout, loadData, adapter
            )
        )
        // The first load matches tab 0.
        loadData._refreshData("status" to "1")
    }

    private fun initView() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // The tab position maps to the request status as position + 1, so tab 2 sends "3".
        tabLayout.setupWithRecyclerView(mutableListOf("发放中","已分享","已结束")) {
            when(it){
                0->{
                    currentIndex=0
                    loadData._refreshDataWithQueue("status" to "1")
                }
                1->{
                    currentIndex=1
                    loadData._refreshDataWithQueue("status" to "2")
                }
                2->{
                    currentIndex=2
                    loadData._refreshDataWithQueue("status" to "3")
                }
            }

        }
        adapter = object : _BaseRecyclerAdapter<ExpertConsultEntity.Item>(R.layout.item_list_expert_consult) {
            override fun getEmptyLayoutResource() = R.layout.layout_empty

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ExpertConsultEntity.Item) {
                (holder.getView(R.id.tv_name) as TextView).text = item.couponName

                // Unknown status codes leave the button text as it was
                var name: String? = null
                // The row's status code picks the button label and the date text. Codes 22, 23 and
                // 31 show the validity end time with the member phone, 21 shows the provide range
                // plus the phone, and 11 and 32 show only the provide range.
                when(item.status){
                    "11"->{
                        name="去分享"
                        (holder.getView(R.id.tv_date) as TextView).text = "发放时间：${item.provideStartTime} - ${item.provideEndTime}"
                    }
                    "21"->{
                        name="已分享"
                        (holder.getView(R.id.tv_date) as TextView).text = "发放时间：${item.provideStartTime} - ${item.provideEndTime}\n会员帐号：${item.memberPhone}"
                    }
                    "31"->{
                        name="已过期"
                        (holder.getView(R.id.tv_date) as TextView).text = "有效期截至时间：${item.effectiveEndTime}\n会员帐号：${item.memberPhone}"
                    }
                    "32"->{
                        name="已结束"
                        (holder.getView(R.id.tv_date) as TextView).text = "发放时间：${item.provideStartTime} - ${item.provideEndTime}"
                    }
                    "22"->{
                        name="已领取"
                        (holder.getView(R.id.tv_date) as TextView).text = "有效期截至时间：${item.effectiveEndTime}\n会员帐号：${item.memberPhone}"
                    }
                    "23"->{
                        name="已使用"
                        (holder.getView(R.id.tv_date) as TextView).text = "有效期截至时间：${item.effectiveEndTime}\n会员帐号：${item.memberPhone}"
                    }
                }
                // Only tab 0 gives the button a click action, which opens
                // ExpertConsultShareActivity with the coupon code under request code 22. Tabs 1
                // and 2 mark the button selected and set an empty listener, which also replaces
                // any action left on a reused holder.
                when(currentIndex){
                    0->{
                        (holder.getView(R.id.tv_confirm) as TextView).isSelected=false
                        (holder.getView(R.id.tv_confirm) as TextView).setOnClickListener {
                            Intents.internalStartActivityForResult(
                                this@ExpertConsultationActivity, ExpertConsultShareActivity::class.java, 22,
                                arrayOf("extra_code" to item.couponCode)
                            )
                        }
                    }
                    1->{
                        (holder.getView(R.id.tv_confirm) as TextView).isSelected=true
                        (holder.getView(R.id.tv_confirm) as TextView).setOnClickListener {
                        }
                    }
                    2->{
                        (holder.getView(R.id.tv_confirm) as TextView).isSelected=true
                        (holder.getView(R.id.tv_confirm) as TextView).setOnClickListener {
                        }
                    }
                }
                if (name != null) {
                    (holder.getView(R.id.tv_confirm) as TextView).text=name
                }

                val ivExpend=holder.getView<View>(R.id.iv_expend)
                val tvDesc=holder.getView(R.id.tv_desc) as TextView
                tvDesc.text=item.remark
                // Lifting the line limit first lets the measurement below count every line of the
                // remark at a width of dp(295).
                tvDesc.maxLines=Int.MAX_VALUE
                val maxWidth=dp(295)
                val textViewLine = _TextViews.getTextViewLine(tvDesc,maxWidth)
                // A remark of more than one line shows the expand arrow, and a one-line remark
                // hides it.
                if (textViewLine>1){
                    ivExpend.visibility=View.VISIBLE
                }else{
                    ivExpend.visibility=View.GONE
                }
                // Each bind starts collapsed with the arrow unselected, because holders are reused
                // and could keep an earlier row's expanded state.
                tvDesc.maxLines=1
                ivExpend.isSelected=false
                // Tapping the row area toggles between one line and the full text, and the arrow's
                // selected state tracks which one is shown. Nothing happens when the arrow is
                // hidden.
                holder.getView<View>(R.id.layout_2).setOnClickListener {
                    if (ivExpend.visibility==View.GONE){
                        return@setOnClickListener
                    }
                    if (ivExpend.isSelected){
                        tvDesc.maxLines=1
                        ivExpend.isSelected=false
                    }else{
                        tvDesc.maxLines=Int.MAX_VALUE
                        ivExpend.isSelected=true
                    }
                }

            }

        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK reloads, so this covers the share screen's code 22.
        if (resultCode==Activity.RESULT_OK){
            loadData._reLoadData(true)
        }
    }
}
