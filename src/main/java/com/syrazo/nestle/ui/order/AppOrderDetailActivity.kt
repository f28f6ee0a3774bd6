/*
 * Shows one order's details, loaded by the order code passed in the launching intent. onCreate
 * wires the click listeners and then builds three requests. The detail response reaches initData
 * through OrderInfoLoadingHelper. initData fills in the receiver, prices, goods, discounts and the
 * buttons for the current status, and stores the entity in data for later clicks. For an unpaid
 * order, a Runnable on handler counts down the payment window once a second. The pay, cancel,
 * after-sale and proof-upload screens are all started with request code 55; an OK result from any
 * of them sets RESULT_OK here and closes this screen, and confirming receipt ends the same way
 * through OrderTakeListener.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.widget.TTFTextView
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Dates
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget.view._ImageView
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.getItemOrNull
import com.selsaza.kotlin.startActivity
import com.selsaza.kotlin.startActivityForResult

/**
 * 订单详情
 */
class AppOrderDetailActivity : BaseActivity() {

    /**
     * The Handler is created while the activity is constructed, so it posts to that thread's
     * looper, and run is the only callback posted to it.
     */
    private val handler = Handler()
    /**
     * Seconds left to pay; initData sets it and run decrements it.
     */
    private var totalS = 0L

    /**
     * Each tick decrements first and then displays, so a start of 1200 s shows 0时19分59秒 on the
     * first tick. Hours are taken modulo 24, so a window longer than a day shows only the hours
     * past whole days. When totalS reaches 0, the text stays at 0时0分0秒, a toast is shown and no
     * further tick is posted.
     */
    private val run = object : Runnable {
        override fun run() {
            totalS--
            val hour = totalS / 60 / 60 % 24
            val min = totalS / 60 % 60
            val sec = totalS % 60
            runOnUiThread {
                findViewById<TextView>(R.id.tv_statusDesc).text =
                    "请在 ${hour}时${min}分${sec}秒 内支付～"
            }
            if (totalS > 0) {
                handler.postDelayed(this, 1000)
            } else {
                runOnUiThread {
                    showToast("已超过支付时间，请重新下单！")
                }
            }
        }
    }

    /**
     * Order code from the "extra_code" extra; it is also passed to every child screen and request.
     */
    private lateinit var orderCode: String
    private lateinit var loadData: LoadData<AppOrderInfoEntity>
    private var cancelData: LoadData<Void>? = null
    private lateinit var takeData: LoadData<Void>

    /**
     * The last loaded entity; the unmask toggle and the supplementary upload in onClick read it,
     * so those paths need initData to have run first.
     */
    private lateinit var data: AppOrderInfoEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_detail2)
        // The launching intent must carry "extra_code"; without it the !! throws and the activity
        // fails to start.
        orderCode = intent?.getStringExtra("extra_code")!!
        // initView runs before initRequest so the listeners exist when the first response fills
        // the views.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // When the cancel request completes, it marks RESULT_OK and recreates the activity, which
        // reloads the details from scratch.
        cancelData = LoadData<Void>(Api.AppOrderCancel, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    setResult(Activity.RESULT_OK)
                    recreate()
                }
            })
        }
        // takeData is fired only from the receipt confirmation dialog; OrderTakeListener closes
        // this screen on success.
        takeData = LoadData<Void>(Api.AppOrderTake, this).apply {
            _setOnLoadingListener(OrderTakeListener(this@AppOrderDetailActivity))
        }
        loadData = LoadData(Api.AppOrderInfo, this)
        // The listener is attached before _refreshData so that the first response reaches
        // initData.
        loadData._setOnLoadingListener(OrderInfoLoadingHelper(
            this,
            findViewById<NestedScrollView>(R.id.scrollView),
            loadData
        ))
        loadData._refreshData("code" to orderCode)
    }

    /**
     * 收货人姓名脱敏
     */
    private fun hideName(receiver: String?): String {
        if (receiver == null) return ""
        if (receiver.length <= 1) return receiver
        if (receiver.length == 2) return receiver.take(1) + "*"
        val first = receiver.take(1)
        val last = receiver.takeLast(1)
        // 首尾字符大于 '\uc350' 时多保留一个字符
        return (if (first.toCharArray().first() > '\uc350') receiver.take(2) else first) + "*" +
                (if (last.toCharArray().first() > '\uc350') receiver.takeLast(2) else last)
    }

    /**
     * Called by OrderInfoLoadingHelper with each detail response and may run more than once, so it
     * first cancels any countdown left by an earlier call.
     */
    fun initData(data: AppOrderInfoEntity) {
        this.data = data
        handler.removeCallbacks(run)

        // 收货人
        findViewById<TextView>(R.id.tv_name).text = StringBuilder()
            .append(hideName(data.receiver))
            .append(' ')
            .append(data.phone?.run { _Strings.hideMiddleText(this, 3, "****", 4) } ?: "")
            .toString()

        // 地址
        findViewById<TextView>(R.id.tv_address).text =
            StringBuilder().append(data.areaNames).append(' ')
                .append(data.address?.let {
                    // Keeps all but the last 6 characters and appends 6 stars, e.g. "Main Street
                    // 12" → "Main Str******"; an address of 6 characters or fewer becomes five
                    // stars.
                    if (it.length <= 6) "*****" else "${it.subSequence(0, it.length - 6)}******"
                } ?: "")
                .toString()

        // 单号
        findViewById<TextView>(R.id.tv_orderSn).text = data.orderCode
        // For a child store without buying permission, every amount is replaced by "***"; the
        // discount and goods adapters make the same check.
        if (UserInfoManager.isChildStoreNoBuyPermission()) {
            // 子门店无购买权限
            findViewById<TTFTextView>(R.id.tv_goodsTotal).text = "¥***"
            findViewById<TTFTextView>(R.id.tv_freight).text = "+¥***"
            findViewById<TTFTextView>(R.id.tv_orderAmount).text = "¥***"
            findViewById<TTFTextView>(R.id.tv_coupon).text = "-¥***"
        } else {
            // 商品金额
            findViewById<TTFTextView>(R.id.tv_goodsTotal).text = "¥${data.goodsTotal}"
            // 运费
            findViewById<TTFTextView>(R.id.tv_freight).text = "+¥${data.transFee}"
            // 应付金额
            findViewById<TTFTextView>(R.id.tv_orderAmount).text = "¥${data.finalTotal}"
            // 优惠券
            findViewById<TTFTextView>(R.id.tv_coupon).text = "-¥${data.discountCoupon}"
        }

        // 商品
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            OrderGoodsAdapter(data, data.detailList)

        // 优惠列表
        val discountList = data.discountList
        // The discount icon and the coupon amount become clickable only when discounts exist;
        // onClick then shows or hides layout_discount and the tag list.
        if (discountList.isNullOrEmpty()) {
            findViewById<_ImageView>(R.id.iv_discount).visibility = View.GONE
        } else {
            findViewById<_ImageView>(R.id.iv_discount).visibility = View.VISIBLE
            findViewById<_ImageView>(R.id.iv_discount).setOnClickListener(this)
            findViewById<TTFTextView>(R.id.tv_coupon).setOnClickListener(this)
            findViewById<_RecyclerView>(R.id.recyclerViewTag).adapter =
                OrderDiscountAdapter(discountList)
        }

        // isPackage "1" marks a combined-goods order; OrderGoodsAdapter checks the same flag to
        // clear each row's attribute line.
        if (data.isPackage == "1") {
            findViewById<LinearLayout>(R.id.layout_groupGoods).visibility = View.VISIBLE
            if (UserInfoManager.isChildStoreNoBuyPermission()) {
                // 子门店无购买权限
                findViewById<TTFTextView>(R.id.tv_groupGoods).text = "-¥***"
            } else {
                // 组合商品优惠金额
                findViewById<TTFTextView>(R.id.tv_groupGoods).text = "-¥${data.discountPackage}"
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_groupGoods).visibility = View.GONE
        }

        // Label/value rows for OrderInfoAdapter; creation time is always first, and the status
        // branches append the payment rows.
        val infoList = ArrayList<IdName>()
        infoList.add(IdName("下单时间", data.createTime))

        // The branches only switch action buttons to VISIBLE, so a button a branch does not name
        // keeps its earlier visibility. A status outside these codes leaves the status views
        // unchanged.
        when (data.status) {
            // 订单状态（10:已关闭；20:待支付；21:待上传；22:待确认；30:待发货；40:待收货；100:已完成）
            "20" -> {
                findViewById<TextView>(R.id.tv_status).text = "待支付"
                findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.drawable.ic_order_status_1)
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_pay).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                // The deadline is the creation time, parsed as "yyyy-MM-dd HH:mm:ss", plus
                // d2bOrderAutoCancelCommission minutes. For example, created at 10:00:00 with a
                // value of 30, and now 10:10:00, leaves 1,200,000 ms, so totalS = 1200.
                totalS = (_Dates.toDate(data.createTime, "yyyy-MM-dd HH:mm:ss").time +
                        data.d2bOrderAutoCancelCommission * 60 * 1000L -
                        System.currentTimeMillis()) / 1000
                // A window that has already passed shows the expired text at once and starts no
                // countdown.
                if (totalS > 0) {
                    handler.post(run)
                } else {
                    findViewById<TextView>(R.id.tv_statusDesc).text = "已超过支付时间，请重新下单！"
                }
            }
            "21" -> {
                findViewById<TextView>(R.id.tv_status).text = "待上传"
                findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.drawable.ic_order_status_1)
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                // Only paymentType "1", the offline-proof flow, gets the upload button and the
                // rejection reason; a non-empty reason replaces the waiting text.
                if (data.paymentType == "1") {
                    findViewById<_TextView>(R.id.tv_upload).visibility = View.VISIBLE
                    // 线下凭证驳回原因
                    val reason = data.offlineRejectionReason
                    if (reason.orEmpty().isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_statusDesc).text = reason
                    } else {
                        findViewById<TextView>(R.id.tv_statusDesc).text = "订单未确认，请耐心等待平台确认～"
                    }
                } else {
                    findViewById<TextView>(R.id.tv_statusDesc).text = "订单未确认，请耐心等待平台确认～"
                }
                infoList.add(IdName("支付方式", data.paymentTypeName))
            }
            "22" -> {
                findViewById<TextView>(R.id.tv_status).text = "待确认"
                findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.drawable.ic_order_status_1)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单未确认，请耐心等待平台确认~"
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                // For an offline payment that awaits confirmation, this offers the supplementary
                // upload (tv_upload2) and cancel.
                if (data.paymentType == "1") {
                    findViewById<_TextView>(R.id.tv_upload2).visibility = View.VISIBLE
                    findViewById<_TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                }
                infoList.add(IdName("支付方式", data.paymentTypeName))
            }
            "100" -> {
                findViewById<TextView>(R.id.tv_status).text = "已完成"
                findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已完成，您已自动确认收货～"
                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.orderSnPay))
                // With more than one logistics record, the line shows the count; with one, it
                // shows the company name and tracking number. The block is hidden when the list is
                // null or empty.
                if (data.logisticsVoList.isNullOrEmpty().not()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                    findViewById<_TextView>(R.id.tv_logistics2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_logisticsStatus).text = "已完成"
                    if (data.logisticsVoList != null && data.logisticsVoList!!.size > 1)
                        findViewById<TextView>(R.id.tv_logisticsName).text =
                            "您有${data.logisticsVoList?.size}条快递信息，请注意查看"
                    else findViewById<TextView>(R.id.tv_logisticsName).text =
                        data.logisticsVoList?.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingSn}" }
                } else {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
            }
            "40" -> {
                findViewById<TextView>(R.id.tv_status).text = "待收货"
                findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.drawable.ic_order_status_3)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已发货，详情咨询客服～"
                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.orderSnPay))
                // Same logistics display as for a completed order, labelled 运输中; this status also
                // offers receipt confirmation through tv_take.
                if (data.logisticsVoList.isNullOrEmpty().not()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                    findViewById<_TextView>(R.id.tv_logistics2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_logisticsStatus).text = "运输中"
                    if (data.logisticsVoList != null && data.logisticsVoList!!.size > 1)
                        findViewById<TextView>(R.id.tv_logisticsName).text =
                            "您有${data.logisticsVoList?.size}条快递信息，请注意查看"
                    else findViewById<TextView>(R.id.tv_logisticsName).text =
                        data.logisticsVoList?.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingSn}" }
                } else {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
                findViewById<_TextView>(R.id.tv_take).visibility = View.VISIBLE
            }
            "30" -> {
                findViewById<TextView>(R.id.tv_status).text = "待发货"
                findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.drawable.ic_order_status_2)
                findViewById<TextView>(R.id.tv_statusDesc).text = "订单已支付，请耐心等待仓库发货~"
                infoList.add(IdName("支付方式", data.paymentTypeName))
                infoList.add(IdName("支付时间", data.paymentTime))
                infoList.add(IdName("支付单号", data.orderSnPay))
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                // After-sale is offered only while the order awaits shipment.
                findViewById<_TextView>(R.id.tv_after).visibility = View.VISIBLE
            }
            "10" -> {
                findViewById<TextView>(R.id.tv_status).text = "已关闭"
                findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.drawable.ic_order_status_5)
                // Closed orders hide the description line entirely.
                findViewById<TextView>(R.id.tv_statusDesc).text = ""
                findViewById<TextView>(R.id.tv_statusDesc).visibility = View.GONE
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
        }

        // Runs after the when so that the second status header copies whatever text and icon the
        // branch set.
        findViewById<TextView>(R.id.tv_status2).text =
            findViewById<TextView>(R.id.tv_status).text
        findViewById<ImageView>(R.id.iv_status2).setImageDrawable(
            findViewById<ImageView>(R.id.iv_status).drawable)

        findViewById<RecyclerView>(R.id.recyclerViewInfo).adapter = OrderInfoAdapter(infoList)

        // 线下支付凭证
        if (data.paymentType == "1") {
            // Shows up to three proof images, from proof indexes 0–2; later entries are not
            // displayed. Tapping one opens PhotoViewActivity with only that image.
            if (data.proof.isNullOrEmpty().not()) {
                findViewById<LinearLayout>(R.id.layout_upload).visibility = View.VISIBLE
                data.proof.getItemOrNull(0)?.let { item ->
                    findViewById<ImageView>(R.id.iv_image1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_image1).let {
                        Glide.with(it)
                            .load(refererUrl(item))
                            .apply(
                                RequestOptions.bitmapTransform(
                                    MultiTransformation(
                                        CenterCrop(),
                                        RoundedCorners(6.dp())
                                    )
                                )
                            )
                            .into(it)
                    }
                    findViewById<ImageView>(R.id.iv_image1).setOnClickListener {
                        startActivity<PhotoViewActivity>("extra_data" to mutableListOf(item))
                    }
                }
                data.proof.getItemOrNull(1)?.let { item ->
                    findViewById<ImageView>(R.id.iv_image2).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_image2).let {
                        Glide.with(it)
                            .load(refererUrl(item))
                            .apply(
                                RequestOptions.bitmapTransform(
                                    MultiTransformation(
                                        CenterCrop(),
                                        RoundedCorners(6.dp())
                                    )
                                )
                            )
                            .into(it)
                    }
                    findViewById<ImageView>(R.id.iv_image2).setOnClickListener {
                        startActivity<PhotoViewActivity>("extra_data" to mutableListOf(item))
                    }
                }
                data.proof.getItemOrNull(2)?.let { item ->
                    findViewById<ImageView>(R.id.iv_image3).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_image3).let {
                        Glide.with(it)
                            .load(refererUrl(item))
                            .apply(
                                RequestOptions.bitmapTransform(
                                    MultiTransformation(
                                        CenterCrop(),
                                        RoundedCorners(6.dp())
                                    )
                                )
                            )
                            .into(it)
                    }
                    findViewById<ImageView>(R.id.iv_image3).setOnClickListener {
                        startActivity<PhotoViewActivity>("extra_data" to mutableListOf(item))
                    }
                }
            }
        }

        // Runs last so that, for placeOrder "1" with store shopType "2", it hides every action
        // button the status branches switched on.
        if (data.placeOrder == "1") {
            if (UserInfoManager.store?.shopType == "2") {
                findViewById<_TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_pay).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_take).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_after).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_upload).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_upload2).visibility = View.GONE
            }
        }
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        findViewById<LinearLayout>(R.id.tv_service).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_pay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_take).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_logistics2).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_after).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_upload).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_upload2).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_toggle).setOnClickListener(this)

        // Below 100dp of scroll, the title alpha is scrollY / 35dp, e.g. 17.5dp gives 0.5. From
        // 100dp on it is pinned at 1, and the != check skips setting it again on every scroll
        // event.
        val distance = 35.dp()
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY >= 100.dp()) {
                    if (findViewById<LinearLayout>(R.id.layout_title).alpha != 1.0f) {
                        findViewById<LinearLayout>(R.id.layout_title).alpha = 1.0f
                    }
                } else {
                    findViewById<LinearLayout>(R.id.layout_title).alpha =
                        scrollY * 1f / distance
                }
            })
    }

    /**
     * All views registered in initView and initData are handled here by id.
     */
    override fun onClick(v: View) {

        when (v.id) {
            // Switches between the full receiver, phone and address and the masked form that
            // initData builds; this needs data to be loaded.
            R.id.iv_toggle -> {
                findViewById<_ImageView>(R.id.iv_toggle).isSelected =
                    findViewById<_ImageView>(R.id.iv_toggle).isSelected.not()
                if (findViewById<_ImageView>(R.id.iv_toggle).isSelected) {
                    findViewById<TextView>(R.id.tv_name).text = StringBuilder()
                        .append(data.receiver.orEmpty())
                        .append(' ')
                        .append(data.phone.orEmpty())
                        .toString()
                    findViewById<TextView>(R.id.tv_address).text =
                        StringBuilder().append(data.areaNames).append(' ')
                            .append(data.address.orEmpty())
                            .toString()
                } else {
                    findViewById<TextView>(R.id.tv_name).text = StringBuilder()
                        .append(hideName(data.receiver))
                        .append(' ')
                        .append(data.phone?.run { _Strings.hideMiddleText(this, 3, "****", 4) } ?: "")
                        .toString()
                    findViewById<TextView>(R.id.tv_address).text =
                        StringBuilder().append(data.areaNames).append(' ')
                            .append(data.address?.let {
                                if (it.length <= 6) "*****" else "${it.subSequence(0, it.length - 6)}******"
                            } ?: "")
                            .toString()
                }
            }
            R.id.iv_discount,
            R.id.tv_coupon -> {
                // The icon and the coupon amount share one selected state, so tapping either opens
                // or closes the same discount list.
                findViewById<_ImageView>(R.id.iv_discount).isSelected =
                    findViewById<_ImageView>(R.id.iv_discount).isSelected.not()
                if (findViewById<_ImageView>(R.id.iv_discount).isSelected) {
                    findViewById<LinearLayout>(R.id.layout_discount).visibility = View.VISIBLE
                    findViewById<_RecyclerView>(R.id.recyclerViewTag).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.layout_discount).visibility = View.GONE
                    findViewById<_RecyclerView>(R.id.recyclerViewTag).visibility = View.GONE
                }
            }
            R.id.tv_logistics, R.id.tv_logistics2 -> {
                startActivity<AppOrderLogisticsActivity>("extra_code" to orderCode)
            }
            // 联系客服
            R.id.tv_service -> {
                QiYu.openServiceActivityForPage(this, "订单详情")
            }
            // 复制
            R.id.tv_orderSn -> {
                // Copies the order code as currently shown.
                val str = findViewById<TextView>(R.id.tv_orderSn).text.toString()
                _Systems.copy(this, str)
                showToast("已复制到剪贴板")
            }
            // 支付
            R.id.tv_pay -> {
                // Every child screen uses request code 55, and onActivityResult handles an OK from
                // any of them the same way.
                startActivityForResult<OrderPayActivity>(55,
                    "extra_code" to orderCode)
            }
            // 取消订单
            R.id.tv_cancel -> {
                startActivityForResult<OrderCancelActivity>(55,
                    "extra_code" to orderCode)
            }
            // 确认收货
            R.id.tv_take -> {
                // The receipt request runs only after the dialog is confirmed.
                DialogUtils.showAlertDialog2(this, "确定收到商品？") {
                    takeData._refreshData("code" to orderCode)
                }
            }
            // 售后
            R.id.tv_after -> {
                startActivityForResult<AppAfterRequestActivity>(55,
                    "extra_code" to orderCode)
            }
            // 上传凭证
            R.id.tv_upload -> {
                startActivityForResult<OrderOfflineUploadActivity>(55,
                    "extra_code" to orderCode)
            }
            // 补充资料
            R.id.tv_upload2 -> {
                // Unlike tv_upload, which passes only the order code, this pre-fills the upload
                // screen with the current payer, remark and proof list.
                startActivityForResult<OrderOfflineUploadActivity>(
                    55,
                    "extra_code" to orderCode, "extra_data" to OfflineSubmitEntity(
                        data.payer,
                        data.payRemark,
                        data.proof))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result for code 55 passes RESULT_OK on to this screen's caller and closes this
        // screen instead of reloading it.
        if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending tick so that run is not posted again after the activity is gone.
        handler.removeCallbacks(run)
    }
}
