/*
 * Shows the detail page of one after-sales refund request, identified by the "EXTRA-ID" intent
 * string. onCreate inflates the layout, wires click listeners and then sends one info request
 * keyed by refundOrderSn. When that request completes, initData fills every view and keeps the
 * entity in data, which the click handlers read later. A second, cancel request is sent only after
 * the user confirms in a dialog; its completion shows the server message, returns RESULT_OK and
 * closes the page, as the upload-logistics dialog callback also does.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AppAfterInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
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
import kotlinx.android.synthetic.main.activity_app_after_order_detail.*

class AppAfterOrderDetailActivity : BaseActivity() {
    // Request key read from the intent; sent with both the info and the cancel request.
    private lateinit var refundOrderSn: String
    // Cancel request; built in initRequest but fired only from the tv_cancel confirmation.
    private lateinit var cancelData: LoadData<Void>
    private lateinit var loadData: LoadData<AppAfterInfoEntity>

    // setContentView must run before initView, because the synthetic view accessors need the
    // inflated layout, and before initRequest, which hands scrollView to LoadingHelper.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_app_after_order_detail)
        // The !! makes the activity throw a NullPointerException in onCreate if it is started
        // without the "EXTRA-ID" extra.
        refundOrderSn = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        cancelData = LoadData<Void>(Api.AppAfterCancel, this)
        // The completion callback shows the server message, reports RESULT_OK to the caller and
        // closes this page.
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                        showToast(result.message)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
        // loadData is assigned before the next line, because the LoadingHelper constructor
        // receives the loadData instance itself.
        loadData = LoadData<AppAfterInfoEntity>(Api.AppAfterInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<AppAfterInfoEntity>(scrollView, loadData) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<AppAfterInfoEntity>) {
                        initData(result.data)
                    }
                })
        // Starts the only info load, with refundOrderSn as the single request parameter; initData
        // runs from the completion callback above.
        loadData._refreshData("refundOrderSn" to refundOrderSn)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        tv_code.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_return.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        // Divisor for the fade; alpha grows linearly with scrollY. For example, if dp(35) returns
        // 105 px, a scrollY of 42 gives alpha 0.4.
        var height = dp(35)
        // Fade the title bar in while the page scrolls through the first 35dp
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= dp(35)) {
                // Past the threshold, alpha is written only when it is not already 1, so each
                // further scroll event skips the assignment.
                if (layout_title.alpha != 1f)
                    layout_title.alpha = 1f
            } else {
                layout_title.alpha = scrollY * 1f / height
            }

        })
    }

    // Null until the info request completes; handlers in onClick read it with ?. and so pass nulls
    // if tapped before then.
    private var data: AppAfterInfoEntity? = null

    internal fun initData(it: AppAfterInfoEntity) {
        data = it
        tv_orderSn.text = it.orderSn
        tv_orderStatus.text = it.orderStatusName
        tv_way.text = it.reTypeName
        tv_cause.text = it.applicantRemarks
        // Accounts where isChildStoreNoBuyPermission is true see a masked amount here and in each
        // goods row.
        if (UserInfoManager.isChildStoreNoBuyPermission()) {
            tv_price.text = "¥***"
        } else {
            tv_price.text = "¥${it.refundAmount}"
        }
        tv_date.text = it.applyTime
        tv_code.text = it.refundOrderSn
        tv_note.text = it.remark
        // Only when reType equals "2" are the return address and the receiver's name and phone
        // shown.
        if (it.reType == "2") {
            layout_address.visibility = View.VISIBLE
            tv_address.visibility = View.VISIBLE
            tv_name.visibility = View.VISIBLE
            // The span begins with the given text carrying the address drawable, then appends the
            // return address after a space.
            tv_address.text = _Span.newSpan("默认").setImage(R.drawable.ic_after_address)
                    .append(" ${it.returnAddress}")
                    .build()
            tv_name.text = "${it.returnReceiver}  ${it.returnPhone}"
        } else {
            tv_address.visibility = View.GONE
            tv_name.visibility = View.GONE
        }
        // proof is a comma-separated list of image URLs; each piece becomes one grid cell, so
        // "a,b" gives two images.
        if (!it.proof.isNullOrEmpty()) {
            layout_photo.visibility = View.VISIBLE
            // Tapping an image opens PhotoViewActivity with a one-element list holding only that
            // image's URL.
            val recyclerView = recyclerViewProof as RecyclerView
            val list = it.proof?.split(",")!!
            recyclerView.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_image_show, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                    var iv = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(iv).load(item?.refererUrl()).into(iv)
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@AppAfterOrderDetailActivity, PhotoViewActivity::class.java,
                                arrayOf<Pair<String, Any?>>("extra_data" to arrayListOf(item)))
                    }
                }
            }
        }

        // Attachments use the same grid item layout; the list is hidden when attachments is null
        // or empty.
        if (it.attachments.isNullOrEmpty()) {
            recyclerViewAttachments.visibility = View.GONE
        } else {
            recyclerViewAttachments.visibility = View.VISIBLE
            recyclerViewAttachments.adapter = object : _BaseRecyclerAdapter<AppAfterInfoEntity.Attachment>(R.layout.item_grid_image_show, it.attachments!!) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AppAfterInfoEntity.Attachment) {
                    var iv = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(iv).load(item.fileUrl?.refererUrl()).into(iv)
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@AppAfterOrderDetailActivity, PhotoViewActivity::class.java,
                                arrayOf<Pair<String, Any?>>("extra_data" to arrayListOf(item.fileUrl)))
                    }
                }
            }
        }

        // The !! throws if refundGoodsList is null. A row whose originalOrderDetail is null has
        // none of its views bound here.
        recyclerView.adapter = object : _BaseRecyclerAdapter<AppAfterInfoEntity.RefundGoods>(R.layout.item_list_order_goods2, it.refundGoodsList!!) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: AppAfterInfoEntity.RefundGoods) {
                goods.originalOrderDetail?.also { item ->
                    var iv = holder.getView<ImageView>(R.id.iv_image)
                    // The cover is the first entry of the comma-separated goodsImages; a null URL
                    // falls back to the gray color set below.
                    var conver = item.goodsImages?.split(",")?.firstOrNull()
                    Glide.with(iv).load(conver?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))).apply {
                                error(R.color.bg_gray)
                                placeholder(R.color.bg_gray)
                                fallback(R.color.bg_gray)
                            }).into(iv)
                    holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                    if (UserInfoManager.isChildStoreNoBuyPermission()) {
                        holder.getView<TextView>(R.id.tv_market).text = "¥***"
                    } else {
                        holder.getView<TextView>(R.id.tv_market).text = "¥${item.priceOriginal}"
                    }
                    holder.getView<TextView>(R.id.tv_count).text = "x${item.buyCount}"

                    // When goodsType equals "2" the attribute line is blank; otherwise it joins
                    // the attribute names, pack quantity and validity with a full-width semicolon.
                    if (item.goodsType == "2") {
                        holder.getView<TextView>(R.id.tv_attr).text = ""
                    } else {
                        holder.getView<TextView>(R.id.tv_attr).text = "${item.attrNames}；${item.quantity}件装；效期 ${item.termOfValidity}"
                    }
                }
            }
        }

        // The return-logistics button follows the server flag, independent of reStatu.
        if (it.isShowUploadLogistics) {
            tv_return.visibility = View.VISIBLE
        } else {
            tv_return.visibility = View.GONE
        }
        // A null reStatu becomes "" and takes the else branch. Only WAIT_AUDIT makes tv_cancel
        // visible; no branch here hides it.
        when (it.reStatu ?: "") {
            "WAIT_AUDIT" -> {
                tv_cancel.visibility = View.VISIBLE
                tv_status.text = ""
                iv_status.setImageResource(R.drawable.ic_order_status_7)
                iv_status2.setImageResource(R.drawable.ic_order_status_7)
                tv_statusDesc.text = "商家正加紧处理中，请耐心等待"
                layout_logistics.visibility = View.GONE
            }
            "REFUND_ING", "WAIT_REFUND" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_6)
                iv_status2.setImageResource(R.drawable.ic_order_status_6)
                tv_statusDesc.text = "卖家正在打款中，请耐心等待"
                // With logistics entries, one entry shows company and tracking code; more than one
                // shows the count instead, e.g. three entries give a "有3条…" message.
                if (it.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    // Shows the address section whenever logistics exist, even if reType is not
                    // "2".
                    layout_address.visibility = View.VISIBLE
                    layout_logistics.visibility = View.VISIBLE
                    if (it.logisticsList!!.size > 1) {
                        // data was set to this same entity at the top of initData, so this is the
                        // size of it.logisticsList.
                        tv_logistics.text = "有${data!!.logisticsList!!.size}条快递信息，请注意查看"
                    } else {
                        tv_logistics.text = it.logisticsList!!.firstOrNull()?.let { logistics -> "${logistics.logisticsCompanyName} ${logistics.trackingCode}" }
                    }
                }
            }
            "FINISH" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                iv_status2.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = "卖家已退款，感谢惠顾~"
                if (it.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    // Same logistics rules as the refunding branch above.
                    layout_address.visibility = View.VISIBLE
                    layout_logistics.visibility = View.VISIBLE
                    if (it.logisticsList!!.size > 1) {
                        tv_logistics.text = "有${data!!.logisticsList!!.size}条快递信息，请注意查看"
                    } else {
                        tv_logistics.text = it.logisticsList!!.firstOrNull()?.let { logistics -> "${logistics.logisticsCompanyName} ${logistics.trackingCode}" }
                    }
                }
            }
            "CLOSE" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                iv_status2.setImageResource(R.drawable.ic_order_status_5)
                tv_statusDesc.text = "售后流程已取消~"
                layout_logistics.visibility = View.GONE
            }
            else -> {
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                iv_status2.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = ""
                layout_logistics.visibility = View.GONE
            }
        }
        // For reType "2" in WAIT_REFUND, the status and title labels depend on
        // isShowUploadLogistics. Every other case shows the server's reStatuName in both.
        if (it.reType == "2" && it.reStatu == "WAIT_REFUND") {
            if (it.isShowUploadLogistics) {
                tv_status.text = "待退货"
                tv_title.text = "待退货"
            } else {
                tv_status.text = "待退款"
                tv_title.text = "待退款"
            }
        } else {
            tv_status.text = it.reStatuName
            tv_title.text = tv_status.text
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                // Copies whatever tv_code shows, which is refundOrderSn once initData has run.
                var string = tv_code.text.toString()
                _Systems.copy(this, string)
                showToast("已复制到剪贴板")
            }
            R.id.tv_service -> {
                QiYu.openServiceActivityForPage(this, "售后详情")
            }
            R.id.tv_return -> {
                // refundAmount is null if the info load has not completed. After a successful
                // upload the callback returns RESULT_OK and closes this page.
                DialogUtils.showUploadLogistics(this, refundOrderSn, data?.refundAmount) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            R.id.tv_logistics -> {
                // Only the first logistics entry's tracking code is passed, even when several
                // exist.
                Intents.internalStartActivity(this, AppOrderLogisticsActivity::class.java,
                        arrayOf<Pair<String, Any?>>(
                        "extra_code" to data?.refundOrderSn,
                        "extra_mode" to "1",
                        "extra_data" to data?.logisticsList?.firstOrNull()?.trackingCode))
            }
            R.id.tv_cancel -> {
                // The cancel request is sent only after the confirmation dialog's positive action.
                DialogUtils.showAlertDialog2(this, "确认撤掉售后退单吗？", null, "确定") {
                    cancelData._refreshData("refundOrderSn" to refundOrderSn)
                }
            }
        }
    }
}
