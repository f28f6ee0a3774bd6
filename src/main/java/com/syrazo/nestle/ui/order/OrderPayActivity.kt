/*
 * Runs the payment step for one order, whose code arrives in the "extra_code" extra. Three
 * LoadData requests share that code. PayPreview fills the price, the deadline and the
 * payment-method list. PayInfo starts the chosen payment and is handled by
 * OrderPayInitProgressListener. PayResult asks whether the order is paid and is handled by
 * OrderPayInitRequestListener. onClick reads the public payType and quickPay fields. isPaying
 * marks a hand-off to WeChat, so that onResume checks the result once on return. paySuccess
 * broadcasts the order change, opens the success page and closes this one.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.entity.PayPreviewEntity
import com.syrazo.nestle.entity.PayStatusEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.widget.dialog.QuickPaymentDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.setOnSingleClickListener
import kotlinx.android.synthetic.main.activity_order_pay.*
import org.greenrobot.eventbus.EventBus

/**
 * 订单支付: 支付方式列表 (PayPreview), 发起支付 (PayInfo), 查询支付结果 (PayResult)
 * payType: 1线下转账 2代付 3/4其他 5支付宝 6微信 7连连快捷支付 8连连支付宝 9连连微信
 */
class OrderPayActivity : BaseActivity() {

    private lateinit var orderCode: String

    // 选中的支付方式 id, OrderPayPaymentAdapter 点击时改它
    var payType: String? = null

    // 快捷支付的银行卡, OrderPayPaymentAdapter 绑定第7行时取第一张
    var quickPay: PayPreviewEntity.Detail? = null

    // 已跳转到外部支付, 回到本页时查询支付结果
    private var isPaying = false

    private lateinit var adapter: OrderPayPaymentAdapter
    // OrderPayInitProgressListener opens it once the server has sent the card's SMS code
    lateinit var quickDialog: QuickPaymentDialog
    private lateinit var previewData: LoadData<PayPreviewEntity>
    private lateinit var infoData: LoadData<PayInfoEntity>
    private lateinit var resultData: LoadData<PayStatusEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_pay)
        // The !! throws NullPointerException when the extra is missing, so this screen cannot
        // start without an order code.
        orderCode = intent?.getStringExtra("extra_code")!!
        initView()
        // initView first builds the adapter that initData fills. The dialog callback reads
        // resultData only when it fires, and by then initRequest has assigned it.
        initRequest()
    }

    private fun initRequest() {
        previewData = LoadData(Api.PayPreview, this)
        previewData._setOnLoadingListener(object : LoadingHelper<PayPreviewEntity>(layout_context, previewData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<PayPreviewEntity>) {
                initData(result.data)
            }
        })
        infoData = LoadData(Api.PayInfo, this)
        infoData._setOnLoadingListener(OrderPayInitProgressListener(this))
        resultData = LoadData(Api.PayResult, this)
        resultData._setOnLoadingListener(OrderPayInitRequestListener(this))
        // Only the preview is requested at start. PayInfo and PayResult wait for user actions or
        // for a return from another screen.
        previewData._refreshData("orderCode" to orderCode)
    }

    private fun initData(data: PayPreviewEntity) {
        // The deadline line below is built from minutes: orderAutoCancel 135 shows 2小时15分钟, and 0
        // or less clears the text.
        tv_price.text = data.finalTotal.formatRMB(16)
        // orderAutoCancel: 剩余支付分钟数
        tv_time.text = if (data.orderAutoCancel > 0)
            "请在${data.orderAutoCancel / 60}小时${data.orderAutoCancel % 60}分钟内完成支付，超时订单将自动取消" else ""
        tv_orderCode.text = "订单编号：$orderCode"
        // the adapter sets quickPay again while binding row 7
        quickPay = null
        // Replaces the whole payment list, so a reload after returning from the card screen shows
        // the current cards.
        adapter._setItemToUpdate(data.paymentList)
    }

    private fun initView() {
        tv_pay.setOnSingleClickListener(this)
        adapter = OrderPayPaymentAdapter(this)
        recyclerView.adapter = adapter
        quickDialog = QuickPaymentDialog(this, orderCode)
        quickDialog._setOnCallBackListener { type, _ ->
            // 1: the card's SMS code checked, the payment is done on the server
            if (type == 1) resultData._refreshData("orderCode" to orderCode)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_pay -> {
                // null only prompts the user. "6" goes straight to WeChat without PayInfo. "7"
                // needs a card. Every other type sends PayInfo with the type, and its listener
                // handles the response.
                when (payType) {
                    null -> showToast("请选择支付方式")
                    "6" -> { // 微信支付, 在小程序中支付
                        if (!WXUtils.isWXAppInstalled()) {
                            showToast("请先安装微信")
                            return
                        }
                        // Set only after the install check, so a missing WeChat never triggers a
                        // result query on resume.
                        isPaying = true
                        WXUtils.gotoPay(this, orderCode)
                    }
                    "7" -> { // 快捷支付
                        val card = quickPay
                        if (card == null) {
                            showToast("请先添加快捷支付银行卡")
                            // Request code 66 is matched in onActivityResult, which reloads the
                            // preview so newly bound cards appear.
                            Intents.internalStartActivityForResult(this, QuickPaymentAccountActivity::class.java, 66, emptyArray<Pair<String, Any?>>())
                            return
                        }
                        // the server sends the SMS code for the card; the dialog checks it
                        infoData._refreshData("orderCode" to orderCode, "paymentType" to payType, "bankCardId" to card.id)
                    }
                    else -> infoData._refreshData("orderCode" to orderCode, "paymentType" to payType)
                }
            }
        }
    }

    /**
     * 支付完成 (或线下/代付已提交), 进入结果页
     */
    fun paySuccess() {
        EventBus.getDefault().post(Constant.NOTIFY_CHANGE_ORDER_KEYWORD)
        Intents.internalStartActivity(this, OrderPaySuccessActivity::class.java,
                "extra_code" to orderCode, "extra_mode" to payType)
        // The caller receives RESULT_OK, and finish() keeps Back from returning to the payment
        // page.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 连连支付宝: 支付串交给连连收银台小程序
     */
    fun alipyLLPay(paymentInfo: Map<String, String>) {
        // The Alipay and WeChat variants both pass the same map to llPay.
        llPay(paymentInfo)
    }

    /**
     * 连连微信支付: 支付串交给连连收银台小程序
     */
    fun wxLLPay(paymentInfo: Map<String, String>) {
        llPay(paymentInfo)
    }

    private fun llPay(paymentInfo: Map<String, String>) {
        if (!WXUtils.isWXAppInstalled()) {
            showToast("请先安装微信")
            return
        }
        isPaying = true
        // A missing key becomes an empty string, not null.
        WXUtils.gotoLLZFPay(this, paymentInfo["gh_appid"] ?: "", paymentInfo["token"] ?: "")
    }

    override fun onResume() {
        super.onResume()
        // back from the mini program: ask the server whether the order is paid
        if (isPaying) {
            // Cleared before the query, so each hand-off leads to one result check and later
            // resumes do nothing.
            isPaying = false
            resultData._refreshData("orderCode" to orderCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // back from the quick-pay cards: reload the payment list with the bound cards
        if (requestCode == 66) {
            // Runs for any result code, including a cancel from the card screen.
            previewData._refreshData("orderCode" to orderCode)
        }
    }
}
