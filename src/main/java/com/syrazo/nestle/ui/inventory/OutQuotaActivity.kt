/*
 * Shows the current store's outbound quota totals for this month above a list of outbound orders
 * that can be filtered, where each order carries a nested list of goods and their traceability
 * codes. onCreate builds the views and the order adapter first, and then initRequest creates two
 * loaders: one fetches the quota totals once, and the other feeds the order list. Filter state
 * lives in three nullable fields. Each filter action writes one field and then calls refreshData,
 * which asks again for the list with all three values. Tapping an order opens its detail screen
 * with the order id.
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OutboundHistoryEntity
import com.syrazo.nestle.entity.QuotaTotalEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.widget.TTFTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Strings
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class OutQuotaActivity : BaseActivity(), View.OnClickListener {
    /**
     * Loads the order list, and its listener pushes the results into the refresh layout and the
     * adapter.
     */
    private lateinit var loadData : LoadData<OutboundHistoryEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<OutboundHistoryEntity.Item>
    private lateinit var infoData : LoadData<QuotaTotalEntity>
    /**
     * These three filter values stay null until the user picks or types something, and every list
     * request sends all three of them together.
     */
    private var outboundTime : String? = null
    private var operatorType : String? = null
    private var keyword : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quota_out)
        // initView must run before initRequest, because the list listener takes the lateinit
        // adapter that initView assigns; the other order would throw on the uninitialized
        // property.
        initView()
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData<QuotaTotalEntity>(Api.QuotaTotal,this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<QuotaTotalEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<QuotaTotalEntity>) {
                    // If the response has no data, the quota views keep whatever they showed
                    // before.
                    result.data?.apply{
                        val calendar = Calendar.getInstance()
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.CHINESE)
                        val month = simpleDateFormat.format(calendar.time)
                        // The period runs from the first to the last day of the current month; in
                        // a 30-day month the text ends in "-30", and in a 31-day month it ends in
                        // "-31".
                        findViewById<TextView>(R.id.tv_validDate).text = "有效周期：$month-01至$month-${calendar.getActualMaximum(Calendar.DAY_OF_MONTH)}"
                        findViewById<TTFTextView>(R.id.tv_totalQuota).text = posTotalQuota
                        findViewById<TTFTextView>(R.id.tv_useQuota).text = posUseQuota
                        findViewById<TTFTextView>(R.id.tv_surplusQuota).text = posResidueQuota
                    }
                }
            })
            // This is the only place the totals are requested, so they do not reload when the list
            // filters change.
            _refreshData("shopId" to UserInfoManager.store?.id)
        }

        loadData = LoadData<OutboundHistoryEntity>(Api.OutboundHistory, this).apply {
            _setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), this, adapter))
        }
        // The first list load runs while all three filters are still null.
        refreshData()
    }

    private fun initView(){
        findViewById<_TextView>(R.id.tv_order).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_date).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)
        // The source filter starts highlighted, even before the user picks a source.
        findViewById<_TextView>(R.id.tv_order).isSelected = true
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { _, actionId, _ ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH -> {
                    // The keyword is taken exactly as typed, with no trimming, so a blank search
                    // sends an empty string rather than null.
                    keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                    refreshData()
                    true
                }
                else -> false
            }
        }
        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The list reloads only when the field becomes empty, not on each keystroke; this
                // resets keyword to null, so clearing the text brings back the list without a
                // keyword.
                if (p0?.isEmpty() ==  true){
                    keyword = null
                    refreshData()
                }
            }
        })
        Utils.checkEditCleanEye(findViewById<EditText>(R.id.edit_query), findViewById<ImageView>(R.id.iv_clean), null)
        adapter = object : _BaseRecyclerAdapter<OutboundHistoryEntity.Item>(R.layout.item_list_quota_outbound){
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_80
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OutboundHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_code).text = "订单号：" + s.orderCode
                // Both numeric codes and role names can arrive from the server, and they map to
                // the same two labels; a null or unknown type leaves the label blank.
                when(s.operatorType ?: ""){
                    "003" -> holder.getView<TextView>(R.id.tv_type).text = "门店扫码出库"
                    "004" -> holder.getView<TextView>(R.id.tv_type).text = "门店扫码出库"
                    "010" -> holder.getView<TextView>(R.id.tv_type).text = "促销扫码出库"
                    "门店" -> holder.getView<TextView>(R.id.tv_type).text = "门店扫码出库"
                    "促销员" -> holder.getView<TextView>(R.id.tv_type).text = "促销扫码出库"
                    "门店店员" -> holder.getView<TextView>(R.id.tv_type).text = "门店扫码出库"
                    else -> holder.getView<TextView>(R.id.tv_type).text = ""
                }
                holder.getView<TextView>(R.id.tv_name).text = "门店名称：" + s.shopName
                holder.getView<TextView>(R.id.tv_date).text = "入库时间：" + s.createTime
                // A null phone number leaves only the label prefix with nothing after it.
                holder.getView<TextView>(R.id.tv_phone).text = "会员手机号：" + (s.memberPhone?.let {
                    _Strings.hideMiddleText(it,3,"****",4)
                } ?: "")
                // A new nested adapter is built on every bind, so a recycled row always shows the
                // goods of its current order.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object :_BaseRecyclerAdapter<OutboundHistoryEntity.GoodsTraceability>(R.layout.item_list_quota_goods, s.goodsTraceabilityList){
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OutboundHistoryEntity.GoodsTraceability) {
                        holder.getView<TextView>(R.id.tv_name).text = s.materialName
                        holder.getView<TextView>(R.id.tv_count).text = "*" + s.traceabilityCode?.size
                        holder.getView<TextView>(R.id.tv_code).text = s.traceabilityCode.joinToString("\n"){ it }
                    }
                }

                // The detail screen gets the order id under the "EXTRA-ID" key.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@OutQuotaActivity, OutQuotaOrderInfoActivity::class.java, "EXTRA-ID" to s.id)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
    private fun refreshData(){
        // Every filter path comes through here, so the month, source and keyword filters combine
        // instead of replacing each other.
        loadData._refreshData("outboundTime" to outboundTime, "operatorType" to operatorType,"key" to keyword )
    }
    override fun onClick(p0: View) {
        when(p0.id){
            R.id.tv_order -> {
                // 003 门店 ，004 店员 ， 010 专员
                val list = ArrayList<IdName>()
                // The "all" entry has a null id, so picking it clears operatorType.
                list.add(IdName(null, "全部订单"))
                // Only the store's main account is offered the 003 and 010 sources; other accounts
                // see just "all" and 004.
                if (UserInfoManager.isStoreMainAccount())
                    list.add(IdName("003", "门店扫码出库"))
                list.add(IdName("004", "店员扫码出库"))
                if (UserInfoManager.isStoreMainAccount())
                    list.add(IdName("010", "促销专员出库"))
                DialogUtils.selectItem(this, "订单来源", list){
                    operatorType = it.id
                    findViewById<_TextView>(R.id.tv_order).text = it.name
                    findViewById<_TextView>(R.id.tv_order).isSelected = true
                    refreshData()
                }
            }
            R.id.tv_date -> {
                DialogUtils.showSelectMonth(this, "出库时间") { year, month ->
                    outboundTime = "$year-" + if (month > 9) "$month" else "0$month"
                    findViewById<_TextView>(R.id.tv_date).text = outboundTime
                    findViewById<_TextView>(R.id.tv_date).isSelected = true
                    refreshData()
                }
            }
            R.id.tv_search -> {
                // The keyboard is hidden first, and then the search runs the same way as the IME
                // search action.
                _EditTexts.hideInputMethod(findViewById<EditText>(R.id.edit_query))
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
        }
    }
}
