/*
 * Shows a store's quota totals and the current month's quota history on one screen. onCreate runs
 * initView before initRequest, because initView sets monthDate and creates the adapter, and
 * initRequest reads both. The totals request fills three figures and an optional explanation
 * block. The list request is wired to the refresh layout and the adapter, and after each refresh
 * it decides whether the toolbar may scroll away, based on whether the list is empty. Tapping
 * tv_more expands or collapses the explanation text.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.android.material.appbar.AppBarLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.QuotaListEntity
import com.syrazo.nestle.entity.QuotaTotalEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleListRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import kotlinx.android.synthetic.main.activity_quota_info.*

import java.util.Calendar

class QuotaInfoActivity: BaseActivity() {


    /**
     * The year and zero-padded month, set in initView; for March it ends in "-03". It is sent as
     * the list filter.
     */
    private lateinit var monthDate: String
    private lateinit var totalData: LoadData<QuotaTotalEntity>
    private lateinit var loadData: LoadData<QuotaListEntity>

    lateinit var adapter: _BaseRecyclerAdapter<QuotaListEntity.Item>





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_quota_info)
        // Swapping these two calls would read the lateinit monthDate and adapter before they are
        // assigned and throw UninitializedPropertyAccessException.
        initView()
        initRequest()

    }

    private fun initRequest() {

        totalData = LoadData(Api.QuotaTotal, this)
        totalData._setOnLoadingListener(object : LoadingHelper<QuotaTotalEntity>(layout_context, totalData) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<QuotaTotalEntity>) {

                // A null data payload leaves the totals and the rule block unchanged.
                result.data?.run {

                    tv_surplusQuota.setText(this.residueQuota)
                    tv_useQuota.setText(this.useQuota)
                    tv_totalQuota.setText(this.totalQuota)

                    // A null or empty explanation hides the whole rule block rather than showing
                    // an empty message.
                    if (this.explanation.isNullOrEmpty()){
                        layout_rule.visibility = View.GONE
                    }else {
                        layout_rule.visibility = View.VISIBLE
                        tv_message.setText(this.explanation)
                    }
                }

            }
        })
        // When no store is set, getStore() gives null and the shopId value is null.
        totalData._refreshData("shopId" to UserInfoManager.getStore()?.id)

        loadData = LoadData(Api.QuotaList, this)
        loadData._setOnLoadingListener(object : SimpleListRequestListener<QuotaListEntity>(smartRefreshLayout, loadData, adapter) {

            override fun onLoadComplete(requestApi: Api?, request: HttpRequest, result: IHttpResult<QuotaListEntity>) {
                super.onLoadComplete(requestApi, request, result)
                // Only a refresh changes the toolbar and the info block; later pages leave them as
                // they are.
                if(request.isRefresh){

                    // This check runs after the superclass handler, so it sees the adapter's state
                    // after that handler has run.
                    if (this@QuotaInfoActivity.adapter._isEmpty()){

                        // Clearing SCROLL_FLAG_SCROLL pins the toolbar, so an empty list cannot
                        // scroll the header away.
                        var param : AppBarLayout.LayoutParams = toolsBar.getLayoutParams() as AppBarLayout.LayoutParams
                        //去掉滑动标志
                        param.scrollFlags = param.scrollFlags.and(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL.inv())
                        // The flags take effect only once the modified params are set back on the
                        // view.
                        toolsBar.setLayoutParams(param);

                        layout_info.visibility = View.GONE
                    }else{
                        var param : AppBarLayout.LayoutParams = toolsBar.getLayoutParams() as AppBarLayout.LayoutParams
                        // Setting the flag again lets the toolbar collapse while scrolling through
                        // a non-empty list.
                        param.scrollFlags = param.scrollFlags.or(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL)
                        toolsBar.setLayoutParams(param);

                        layout_info.visibility = View.VISIBLE
                    }


                }
            }
        })
        // monthDate limits the history to the current month, which matches the period shown in
        // tv_date.
        loadData._refreshData("shopId" to UserInfoManager.getStore()?.id,
            "monthDate" to monthDate
        )
    }

    private fun initView() {

        _Activitys.setStatusBarTextColorWhite(this)

        tv_more.setOnClickListener(this)

        val c: Calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so January gives 0 + 1 = 1, which pads to "01"; 11 stays
        // "11".
        val month: Int = c.get(Calendar.MONTH) + 1;
        val monthStr = if (month > 9) month.toString() else "0$month"
        monthDate = "${c.get(Calendar.YEAR)}-$monthStr"

        val starDate = "${c.get(Calendar.YEAR)}-$monthStr-01"
        // getActualMaximum gives this month's real length, so the end date is the 28th or 29th in
        // February and the 31st in months that long.
        val endDate = "${c.get(Calendar.YEAR)}-$monthStr-${c.getActualMaximum(Calendar.DATE)}"

        tv_date.setText("有效周期：$starDate"+"至"+"$endDate")


        adapter = object : _BaseRecyclerAdapter<QuotaListEntity.Item>(R.layout.item_list_quota_order) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: QuotaListEntity.Item) {

                holder.run {
                    // A null sourceType becomes "", so it matches no numbered branch, and then
                    // tv_order is cleared for that row.
                    when(s.sourceType ?: ""){
                        "1"->{ getView<TextView>(R.id.tv_order).setText("系统采集") }
                        "2"->{ getView<TextView>(R.id.tv_order).setText("人工导入") }
                        "3"->{ getView<TextView>(R.id.tv_order).setText("下单使用：${s.sourceNo}") }
                        "4"->{ getView<TextView>(R.id.tv_order).setText("退单返还：${s.sourceNo}") }
                        "5"->{ getView<TextView>(R.id.tv_order).setText("订单取消：${s.sourceNo}") }
                        else->{ getView<TextView>(R.id.tv_order).setText("") }
                    }

                    getView<TextView>(R.id.tv_date).setText(s.createTime)

                    // A value containing "-" is a deduction and is shown as it stands in black;
                    // any other value gets a "+", so "50" becomes "+50". A null value takes the
                    // else branch and shows "".
                    if ((s.shopQuota ?: "").toString().contains("-")){
                        getView<TextView>(R.id.tv_value).setTextColor(resources.getColor(R.color.font_black))
                        getView<TextView>(R.id.tv_value).setText(s.shopQuota.toString())
                    }else{
                        getView<TextView>(R.id.tv_value).setTextColor(resources.getColor(R.color.font_themeBlack))
                        getView<TextView>(R.id.tv_value).setText(if (s.shopQuota.isNullOrEmpty()) "" else "+"+s.shopQuota)
                    }

                    // The first row hides its divider, so no line appears above the top item.
                    if (position==0){
                        getView<View>(R.id.line).visibility = View.GONE
                    }else{
                        getView<View>(R.id.line).visibility = View.VISIBLE
                    }
                }
            }

            // When the adapter has no items, it shows this layout, labelled in
            // onBindEmptyViewHolder.
            override fun getEmptyLayoutResource() = R.layout.layout_empty_80

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.run { getView<TextView>(R.id.tv_name).setText("暂无数据") }
            }
        }
        recyclerView.setAdapter(adapter)

    }



    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_more -> {
                // The selected state acts as the expand flag: selected shows up to 200 lines,
                // unselected cuts the text back to 4.
                tv_more.isSelected = !tv_more.isSelected
                if (tv_more.isSelected){
                    tv_message.maxLines = 200
                }else{
                    tv_message.maxLines = 4
                }
            }
        }
    }
}
