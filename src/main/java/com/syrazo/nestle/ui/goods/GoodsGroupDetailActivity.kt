/*
 * Shows the detail screen for a grouped goods package. onCreate reads the package id and an origin
 * flag from the intent, wires up the views, then requests the package info. The loading helper's
 * completion callback hands the result to initData, which fills in the image pager, prices, name,
 * end date and HTML description. The loaded entity is kept in data so that the buy button can pass
 * its rule id and minimum count on to order confirmation, and scrolling fades the title bar in
 * over the first 800 pixels.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GroupGoodsInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.OrderConfirmActivity
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Dates
import com.selsaza.kotlin.internalStartActivity

import kotlinx.android.synthetic.main.activity_goods_group_info.*

import kotlin.text.split

import org.json.JSONArray

class GoodsGroupDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initRequest, which onCreate calls only after initView.
     */
    private lateinit var loadData: LoadData<GroupGoodsInfoEntity>
    private lateinit var id:String

    /**
     * Defaults to true when the extra is absent, and decides whether "more" closes this screen or
     * opens GoodsGroupActivity.
     */
    private var isFromList = true
    /**
     * Stays null until the request completes, so a buy tap before then passes null for the rule id
     * and count.
     */
    private var data: GroupGoodsInfoEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 去掉 标题栏
        initFullScreen()
        setContentView(R.layout.activity_goods_group_info)

        // The id extra is required; without it the !! throws and onCreate fails.
        this.id = intent?.getStringExtra("EXTRA-ID")!!
        this.isFromList = intent?.getBooleanExtra("extra_data",true) ?: true

        // Must follow setContentView, because the synthetic view references resolve against the
        // inflated layout.
        initView()
        initRequest()
    }

    private fun initRequest(){
        loadData = LoadData(Api.GroupGoodsInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<GroupGoodsInfoEntity>(layout_context,loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GroupGoodsInfoEntity>) {
                val data = result.data
                initData(data)
            }
        })
        // Sends the id as the "id" parameter; the result comes back through __onComplete above.
        loadData._refreshData("id" to this.id)
    }

    fun initData(data: GroupGoodsInfoEntity){
        this.data = data
        // frontCoverImage holds comma-separated image URLs, so "a.jpg,b.jpg" gives two pages, each
        // loaded through refererUrl.
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_image, data.frontCoverImage?.split(",")){
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, t: String?) {
                val iv_image = holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image)
                Glide.with(iv_image).load(t?.let { refererUrl(it) }).into(iv_image)
            }
        }
        // The counter starts at the first page of the adapter's count, e.g. "1/2" for two images.
        tv_page.text = "1/" + viewPager.adapter?.count
        // For a child store without buy permission, the bottom bar holding the buy button is
        // hidden and both prices are masked.
        if(UserInfoManager.isChildStoreNoBuyPermission()){
            this.layout_bottom.visibility = View.GONE
            tv_price.text = "¥***"
            tv_market.text = "原价¥ ***"
        }else{
            tv_price.text = formatRMBPrice(data.pricePackage,18,18)
            tv_market.text = "原价¥" + data.packageOriginal
        }
        // Applied after either branch, so the market price is struck through whether it is real or
        // masked.
        tv_market.paintFlags = tv_market.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        tv_name.text = data.packageName
        // Reparses the full timestamp and keeps only the year-month-day part.
        tv_date.text = "结束时间: ${_Dates.formatDateToDate(data.actEndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")}"

        if(!data.details.isNullOrEmpty()){
            this.layout_goods.visibility = View.VISIBLE
            // Wraps the description in a page with a fixed device-width viewport, and caps images
            // at the view width so they scale down instead of overflowing.
            webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>" +
                    "<style>img { height: auto; width: auto; max-width:100%;}</style>" +
                    "</head><body  style=\"margin:0;padding:0\">"+ data.details +"</body></html>", "text/html", "UTF-8", null)
        }else{
            this.layout_goods.visibility = View.GONE
        }

    }

    private fun initView() {
        tv_service.setOnClickListener(this)
        tv_more.setOnClickListener(this)
        tv_buy.setOnClickListener(this)

        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= 800) {
                // Past 800 the title bar is fully opaque, and alpha is only written when it is not
                // already 1.
                if (layout_title.alpha != 1f) {
                    layout_title.alpha = 1f
                }
            } else {
                // A linear fade, so a scrollY of 400 gives an alpha of 0.5.
                layout_title.alpha = scrollY * 1.0f / 800
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_service -> {
                QiYu.openServiceActivityForPage(this, "组合商品详情")
            }
            com.syrazo.wyeth.R.id.tv_buy -> {
                val array = JSONArray()
                // Mode "2" is passed with buyCountLower as extra_index and an empty JSON array
                // string as extra_data.
                internalStartActivity(OrderConfirmActivity::class.java,
                    "EXTRA-ID" to data?.packageRuleId,
                    "extra_mode" to "2",
                    "extra_index" to data?.buyCountLower,
                    "extra_data" to array.toString()
                )
            }
            com.syrazo.wyeth.R.id.tv_more -> {
                // When opened from the list, finishing returns to it; otherwise the list screen is
                // started fresh.
                if(isFromList){
                    finish()
                }else{
                    internalStartActivity(GoodsGroupActivity::class.java)
                }
            }
        }
    }
}
