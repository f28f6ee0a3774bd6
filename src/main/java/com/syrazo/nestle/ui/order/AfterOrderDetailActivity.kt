/*
 * Shows the details of one after-sale refund order. It reads the refund order number from the
 * launching intent, wires click listeners and a title fade tied to scrolling, then requests
 * Api.AfterInfo for that number. When the request completes, initData fills every view from the
 * response, builds the attachment and goods adapters, and picks the status artwork and logistics
 * line from reStatu. initData also stores the response in data, which onClick reads later for the
 * logistics screen. Until the load finishes, data stays null.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Systems
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_after_order_detail.*

class AfterOrderDetailActivity : BaseActivity() {

    // Filled in onCreate from the "EXTRA-ID" extra and sent as the refundOrderSn request
    // parameter.
    private lateinit var refundOrderSn: String
    private lateinit var loadData: LoadData<AfterInfoEntity>
    // Null until initData runs, so onClick reads it only through safe calls.
    private var data: AfterInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_after_order_detail)
        // Callers must put a String under "EXTRA-ID"; if it is absent, the !! throws before any
        // view is set up.
        refundOrderSn = intent?.getStringExtra("EXTRA-ID")!!
        // Both init calls come after setContentView because the synthetic view references such as
        // scrollView and tv_code resolve against the inflated layout.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.AfterInfo, this)
        // The helper receives scrollView and loadData. Its completion callback is the only path
        // that reaches initData.
        loadData._setOnLoadingListener(object : LoadingHelper<AfterInfoEntity>(scrollView, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AfterInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData("refundOrderSn" to refundOrderSn)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        tv_code.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        // 监听滚动
        val scrollHeight = dp(35)
        scrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= dp(35)) { // 顶部透明度最大时
                if (layout_title.alpha != 1f) layout_title.alpha = 1f
            } else { // 渐变过程
                layout_title.alpha = scrollY * 1f / scrollHeight
            }
        }
    }

    // Rebinds all views from one response and keeps it for onClick.
    fun initData(data: AfterInfoEntity) {
        this.data = data

        tv_orderSn.text = data.orderSn
        tv_orderStatus.text = data.orderStatusName
        tv_way.text = data.reTypeName
        tv_cause.text = data.applicantRemarks
        tv_price.text = "¥" + data.refundAmount
        tv_date.text = data.applyTime
        tv_code.text = data.refundOrderSn
        tv_note.text = data.remark

        // Only reType "2" shows the return address and receiver. The else branch hides those two
        // text views but leaves layout_address alone, which the logistics branches below may still
        // show.
        if (data.reType == "2") {// 退货退款
            layout_address.visibility = View.VISIBLE
            tv_address.visibility = View.VISIBLE
            tv_name.visibility = View.VISIBLE
            tv_address.text = _Span
                .newSpan("默认")
                .setImage(R.drawable.ic_after_address)
                .append(" " + data.returnAddress)
                .build()
            tv_name.text = data.returnReceiver + "  " + data.returnPhone
        } else {
            tv_name.visibility = View.GONE
            tv_address.visibility = View.GONE
        }
        // 图片
        val attachments = data.attachments
        // A null or empty attachment list hides the image grid entirely.
        if (attachments.isNullOrEmpty()) {
            recyclerView2.visibility = View.GONE
        } else {
            recyclerView2.visibility = View.VISIBLE
            recyclerView2.adapter = object :
                _BaseRecyclerAdapter<AfterInfoEntity.Attachment>(R.layout.item_grid_image_show, attachments) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, attachment: AfterInfoEntity.Attachment) {
                    val iv_image = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(iv_image)
                        .load(attachment.fileUrl?.let { refererUrl(it) })
                        .into(iv_image)
                    holder.rootView.setOnClickListener {
                        // The photo viewer gets a one-item list holding just the tapped image's
                        // raw fileUrl, not the referer-wrapped one.
                        Intents.internalStartActivity(
                            this@AfterOrderDetailActivity,
                            PhotoViewActivity::class.java,
                            "extra_data" to arrayListOf(attachment.fileUrl)
                        )
                    }
                }
            }
        }

        // 商品
        recyclerView.adapter = object :
            _BaseRecyclerAdapter<AfterInfoEntity.RefundGoods>(R.layout.item_list_order_goods2, data.refundGoodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, refundGoods: AfterInfoEntity.RefundGoods) {
                // A goods row is bound only when originalOrderDetail is non-null; its fields
                // (goodsImages, priceOriginal, buyCount and so on) come from that object, while
                // the name comes from refundGoods.
                refundGoods.originalOrderDetail?.apply {
                    val iv_image = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(iv_image)
                        .load(goodsImages?.split(",")?.firstOrNull()?.let { refererUrl(it) })
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))).apply {
                            error(R.color.bg_gray)
                            placeholder(R.color.bg_gray)
                            fallback(R.color.bg_gray)
                        })
                        .into(iv_image)
                    holder.getView<TextView>(R.id.tv_name).text = refundGoods.goodsName
                    holder.getView<TextView>(R.id.tv_market).text = "¥" + priceOriginal
                    holder.getView<TextView>(R.id.tv_count).text = "x" + buyCount
                    // goodsType "2" blanks the attribute line. Otherwise attrNames "Red", quantity
                    // 6 and termOfValidity "12个月" give "Red；6件装；效期 12个月".
                    if (goodsType == "2") {
                        holder.getView<TextView>(R.id.tv_attr).text = ""
                    } else {
                        holder.getView<TextView>(R.id.tv_attr).text = "$attrNames；${quantity}件装；效期 $termOfValidity"
                    }
                }

            }
        }

        // 状态
        when (data.reStatu ?: "") {
            "WAIT_AUDIT" -> { // 待审核
                tv_status.text = ""
                iv_status.setImageResource(R.drawable.ic_order_status_7)
                iv_status2.setImageResource(R.drawable.ic_order_status_7)
                tv_statusDesc.text = "商家正加紧处理中，请耐心等待"
                layout_logistics.visibility = View.GONE
            }
            "REFUND_ING", "WAIT_REFUND" -> { // 待退款
                iv_status.setImageResource(R.drawable.ic_order_status_6)
                iv_status2.setImageResource(R.drawable.ic_order_status_6)
                tv_statusDesc.text = "卖家正在打款中，请耐心等待"
                // With no logistics entries the block stays hidden. With more than one, a count is
                // shown, e.g. 3 entries gives "有3条快递信息，请注意查看". With exactly one, the company name
                // and tracking code are joined by a space.
                if (data.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    layout_address.visibility = View.VISIBLE
                    layout_logistics.visibility = View.VISIBLE
                    if ((data.logisticsList?.size ?: 0) > 1) {
                        tv_logistics.text = "有" + data.logisticsList.size + "条快递信息，请注意查看"
                    } else {
                        val logisticsEntity = data.logisticsList.firstOrNull()
                        tv_logistics.text = logisticsEntity?.let {
                            logisticsEntity.logisticsCompanyName + " " + logisticsEntity.trackingCode
                        }
                    }
                }
            }
            "FINISH" -> { // 已退款
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                iv_status2.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = "卖家已退款，感谢惠顾~"
                // Same logistics rule as the refunding branch; only the artwork and description
                // differ.
                if (data.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    layout_address.visibility = View.VISIBLE
                    layout_logistics.visibility = View.VISIBLE
                    if ((data.logisticsList?.size ?: 0) > 1) {
                        tv_logistics.text = "有" + data.logisticsList.size + "条快递信息，请注意查看"
                    } else {
                        val logisticsEntity = data.logisticsList.firstOrNull()
                        tv_logistics.text = logisticsEntity?.let {
                            logisticsEntity.logisticsCompanyName + " " + logisticsEntity.trackingCode
                        }
                    }
                }
            }
            "CLOSE" -> { // 已取消
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                iv_status2.setImageResource(R.drawable.ic_order_status_5)
                tv_statusDesc.text = "售后流程已取消~"
                layout_logistics.visibility = View.GONE
            }
            else -> {
                // An unrecognised status reuses the finished artwork with an empty description and
                // no logistics block.
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                iv_status2.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = ""
                layout_logistics.visibility = View.GONE
            }
        }
        // Runs after the when for every status, so the server's status name replaces any tv_status
        // text a branch set, and the title copies it.
        tv_status.text = data.reStatuName
        tv_title.text = tv_status.text
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> { // 复制
                // Copies whatever tv_code shows, which is the refund order number once initData
                // has run.
                val text = tv_code.text.toString()
                _Systems.copy(this, text)
                showToast("已复制到剪贴板")
            }
            R.id.tv_logistics -> { // 查看快递
                // Opens the logistics screen in mode "1" with the refund number and every tracking
                // code. If data has not loaded yet, both of those extras are null.
                Intents.internalStartActivity(
                    this,
                    OrderLogisticsActivity::class.java,
                    "extra_mode" to "1",
                    "extra_code" to data?.refundOrderSn,
                    "extra_data" to data?.logisticsList?.map { it.trackingCode }
                )
            }
            R.id.tv_service -> { // 客服
                // Opens the customer-service screen, tagged with the label of this page.
                QiYu.openServiceActivityForPage(this, "售后详情")
            }
        }
    }
}
