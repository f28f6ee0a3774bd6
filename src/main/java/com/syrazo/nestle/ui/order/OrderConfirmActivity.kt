/*
 * Shows an order preview screen, lets the user adjust it, and then creates the order. onCreate
 * reads the goods, mode, rule id and count from the launching Intent, wires the click handlers and
 * builds three LoadData requests: preview, create and agreement sign. Every change of address,
 * express, or package quantity updates the shared fields and calls refreshData. That re-requests
 * the preview, and initData then redraws the whole screen from the response. Submitting sends the
 * same fields plus the note. On success it opens the pay screen with the returned order code,
 * returns RESULT_OK and finishes.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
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
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.entity.CreateOrderEntity
import com.syrazo.nestle.entity.OperatorAgreementEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.dialog.GroupGoodsSignProtocolDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_order_confirm.*
import org.json.JSONArray

class OrderConfirmActivity : BaseActivity() {
    /**
     * Defaults to "1" when the extra is missing; the value "2" switches initData to the package
     * layout, the +/- quantity buttons and the package discount row.
     */
    private var orderSource: String = "1"
    /**
     * Sent unchanged as goodsList in both the preview and the create request.
     */
    private lateinit var goodsParam: JSONArray
    private var actRuleId: String? = null
    private var addressId: String? = null
    private var shopId: String? = null
    /**
     * The chosen express option; it is kept across refreshes only while the latest preview still
     * lists its expressCode.
     */
    private var express: OrderPreviewEntity.Express? = null
    /**
     * Kept as a string because it is sent as is; the package +/- buttons replace it with the new
     * count before re-requesting the preview.
     */
    private var buyCount: String? = null
    private lateinit var orderData: LoadData<OrderPreviewEntity>

    private fun initRequest() {
        // The sign request's listener has an empty body, so its response does not change this
        // screen.
        signData = LoadData<Void>(Api.AgreementSign, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void>() {

            })
        }
        createData = LoadData<CreateOrderEntity>(Api.OrderCreate, this)
        // The progress listener wraps the create call; completion is the only place this activity
        // finishes itself.
        createData._setOnLoadingListener(object : SimpleProgressRequestListener<CreateOrderEntity>(this@OrderConfirmActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
                Intents.internalStartActivity(this@OrderConfirmActivity, OrderPayActivity::class.java,
                        arrayOf<Pair<String, Any?>>("extra_code" to result.getData().orderCode))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        orderData = LoadData<OrderPreviewEntity>(Api.OrderPreview, this)
        // LoadingHelper drives the loading and error states of layout_context; on failure the
        // server message is also toasted.
        orderData._setOnLoadingListener(object : LoadingHelper<OrderPreviewEntity>(layout_context, orderData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderPreviewEntity>) {
                initData(result.getData())
            }

            override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<OrderPreviewEntity>?, isAPIError: Boolean, error_message: String?) {
                super.__onError(errorView, request, data, isAPIError, error_message)
                showToast(error_message)
            }
        })

        // The first preview is requested only after every listener is attached, so its response
        // always reaches initData.
        refreshData()
    }

    private fun refreshData() {
        // A shop id chosen with an address takes precedence; otherwise the current store from
        // UserInfoManager is used.
        val s = shopId ?: UserInfoManager.getStore()?.id
        orderData._refreshData(
                "actRuleId" to actRuleId,
                "orderSource" to orderSource,
                "buyCount" to buyCount,
                "addressId" to addressId,
                "expressCode" to express?.expressCode,
                "goodsList" to goodsParam,
                "shopId" to s)
    }

    /**
     * The latest preview, read later by submit, the express picker and the coupon dialog; it stays
     * null until the first preview succeeds.
     */
    private var data: OrderPreviewEntity? = null
    private lateinit var createData: LoadData<CreateOrderEntity>
    private var signData: LoadData<Void>? = null
    /**
     * These flags make the sale-agreement and package-protocol dialogs appear at most once per
     * activity instance, even though initData runs after every refresh.
     */
    private var isShowBugAgree: Boolean = false
    private var isShow: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        // The layout must be set before initView and initRequest, which reach views through
        // synthetic properties.
        setContentView(R.layout.activity_order_confirm)
        orderSource = intent?.getStringExtra("extra_mode") ?: "1"
        // extra_data must hold a JSON array string, because the JSONArray constructor parses it
        // here.
        goodsParam = JSONArray(intent?.getStringExtra("extra_data"))
        actRuleId = intent?.getStringExtra("EXTRA-ID")
        buyCount = intent?.getStringExtra("extra_index")
        initView()
        initRequest()
    }

    internal fun initData(data: OrderPreviewEntity) {
        this.data = data
        // An address with id "0" counts as empty for the hint. The fields below are still filled
        // from it, and addressId becomes "0".
        if (data.address == null || data.address?.id == "0") {
            tv_emptyAddress.visibility = View.VISIBLE
        } else {
            tv_emptyAddress.visibility = View.GONE
        }

        if (data.address != null) {
            val address = data.address
            addressId = address!!.id
            tv_address.text = address.areaNames + " " + address.address
            tv_name.text = address.contact + " " + address.phone
            // For any shopType other than "1", "2" or "3", the tag icon and shop name keep their
            // previous values.
            when (address.shopType ?: "") {
                "1" -> {
                    iv_tag.setImageResource(R.drawable.ic_store_daddy)
                    tv_shopName.text = address.shopName
                }
                "2" -> {
                    iv_tag.setImageResource(R.drawable.ic_store_child)
                    tv_shopName.text = address.shopName
                }
                "3" -> {
                    iv_tag.setImageResource(R.drawable.ic_store_single)
                    tv_shopName.text = address.shopName
                }
            }
        }

        if (orderSource == "2") {
            // The single packageInfo is wrapped in a one-item list, so the package mode always
            // shows exactly one row.
            val adapter = object : _BaseRecyclerAdapter<OrderPreviewEntity.PackageInfo>(R.layout.item_list_order_goods4, mutableListOf(data.packageInfo)) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, item: OrderPreviewEntity.PackageInfo) {
                    holder.getView<ImageView>(R.id.iv_image).apply {
                        val s = item.frontCoverImage?.split(",")?.getOrNull(0)
                        Glide.with(this)
                                .load(s?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                                .into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = item.packageActName
                    holder.getView<TextView>(R.id.tv_market).text = item.pricePackage.formatRMB(12)
                    holder.getView<TextView>(R.id.tv_count).text = buyCount.toString()

                    holder.getView<View>(R.id.tv_del).setOnClickListener {
                        // Example: with buyCount "3", step 1 and lower bound 2, q is 2 and a
                        // refresh follows. A second tap gives 1, which is below 2, so only the
                        // toast is shown.
                        val q = buyCount!!.toInt() - item.buyCountStep
                        if (q < item.buyCountLower) {
                            showToast("该宝贝不能再减少了")
                        } else {
                            buyCount = q.toString()
                            refreshData()
                        }
                    }

                    holder.getView<View>(R.id.tv_add).setOnClickListener {
                        val s = buyCount!!.toInt() + item.buyCountStep
                        // A buyCountLimit of 0 means no cap. With limit 5, count 5 and step 1, the
                        // sum of 6 exceeds the limit, so buyCount is not updated and no refresh is
                        // sent.
                        if (item.buyCountLimit != 0 && s > item.buyCountLimit) {

                        } else {
                            buyCount = s.toString()
                            refreshData()
                        }
                    }
                }
            }
            recyclerView.adapter = adapter
        } else {
            // Normal mode lists each goods entry read-only, with no quantity controls.
            val adapter = object : _BaseRecyclerAdapter<OrderPreviewEntity.Goods>(R.layout.item_list_order_goods, data.goodsList) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: OrderPreviewEntity.Goods) {
                    holder.getView<ImageView>(R.id.iv_image).apply {
                        val s1 = s.goodsImages?.split(",")?.getOrNull(0)
                        Glide.with(this)
                                .load(s1?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                                .into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<TextView>(R.id.tv_attr).text = s.attrNames + "；" + s.quantity + "件装;" + s.termOfValidity
                    holder.getView<TextView>(R.id.tv_market).text = "¥" + s.priceOriginal
                    holder.getView<TextView>(R.id.tv_count).text = "x" + s.buyCount
                }
            }
            recyclerView.adapter = adapter
        }

        // A blank amount leaves just the currency sign; other amounts go through _Doubles.format
        // with two decimals.
        tv_goodsTotal.text = "¥" + if (data.subTotal.isNullOrBlank()) "" else _Doubles.format(data.subTotal!!.toDouble(), 2, true)
        tv_discount.text = "-¥" + (if (data.discountCoupon.isNullOrBlank()) "" else _Doubles.format(data.discountCoupon!!.toDouble(), 2, true))
        // A coupon that is missing, unparseable or zero shows no arrow and takes no taps.
        // Otherwise the arrow appears and taps open the coupon dialog through onClick.
        if ((data.discountCoupon?.toDoubleOrNull() ?: 0.0) == 0.0) {
            tv_discount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_discount.setOnClickListener(null)
        } else {
            tv_discount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arr_gray_12, 0)
            tv_discount.setOnClickListener(this)
        }
        tv_freight.text = "¥" + (if (data.transFee.isNullOrBlank()) "" else _Doubles.format(data.transFee!!.toDouble(), 2, true))
        if (orderSource == "2") {//组合商品
            layout_groupGoods.visibility = View.VISIBLE
            tv_groupGoods.text = "-¥" + if (data.discountPackage.isNullOrBlank()) "" else _Doubles.format(data.discountPackage!!.toDouble(), 2, true)
        } else {
            layout_groupGoods.visibility = View.GONE

        }
        // tv_price gets the bare number, while tv_payAmount gets the same total with the currency
        // sign.
        tv_price.text = if (data.finalTotal.isNullOrBlank()) "" else _Doubles.format(data.finalTotal!!.toDouble(), 2, true)
        tv_payAmount.text = "¥" + (if (data.finalTotal.isNullOrBlank()) "" else _Doubles.format(data.finalTotal!!.toDouble(), 2, true))

        if (data.canSelectExpress == "1") {
            layout_express.visibility = View.VISIBLE
        } else {
            layout_express.visibility = View.GONE
        }

        // This keeps the chosen express only if the new list still has its code. If an address
        // change drops it, express becomes null, and the next block falls back to the first
        // option.
        if (express != null) {
            express = data.expressList.filterTo(kotlin.collections.ArrayList()) {
                it.expressCode == express?.expressCode
            }.getOrNull(0)
        }

        // The first preview is requested without an expressCode. The first listed option is picked
        // and the preview is requested again, so the totals include that option. The next response
        // matches by code, so no further request follows.
        if (express == null) {
            data.expressList?.getOrNull(0)?.let {
                express = it
                tv_express.text = it.expressName
                refreshData()
            }
        }

        if (!data.errorMsg.isNullOrEmpty()) {
            tv_errorMessage.visibility = View.VISIBLE
            tv_errorMessage.text = data.errorMsg
        } else {
            tv_errorMessage.visibility = View.GONE
        }
        // The package protocol dialog opens only when the package requires a protocol that the
        // shop has not signed yet.
        if (data.packageInfo?.isProtocol == "1" && data.packageInfo?.isShopProtocol == "0" && !isShow) {
            isShow = true
            GroupGoodsSignProtocolDialog(this, data).show()
        }


        if (!isShowBugAgree) {
            isShowBugAgree = true
            // This dialog's callback only refreshes the preview. Unlike the submit path, it
            // neither sends the sign request nor changes the local flag.
            if (data.isSignSaleAgreement == "0") {
                val list = arrayListOf(OperatorAgreementEntity("", "1", "17", "", "产品销售合同", 6, false))
                DialogUtils.getSignAgreement(this, list) {
                    refreshData()
                }.show()
            }
        }

    }

    private fun initView() {
        tv_submit.setOnClickListener(this)
        layout_address.setOnClickListener(this)
        tv_express.setOnClickListener(this)
        tv_discount.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_submit -> {//提交订单
                // Submitting while unsigned opens the agreement dialog and stops there. Signing
                // records the contract and marks the local flag, so the user must tap submit again
                // to create the order.
                if (data?.isSignSaleAgreement == "0") {
                    val list = arrayListOf(OperatorAgreementEntity("", "1", "17", "", "产品销售合同", 6, false))
                    DialogUtils.getSignAgreement(this, list) {
                        signData?._refreshData("id" to list[0].id)
                        data?.isSignSaleAgreement = "1"
                    }.show()
                    return
                }
                // The note from edit_note is sent only with the create request, never with the
                // preview.
                val s = edit_note.text.toString()
                // The shop id is resolved the same way as in refreshData, so the created order
                // matches the previewed one.
                val s1 = shopId ?: UserInfoManager.getStore()?.id
                createData._refreshData(
                        "actRuleId" to actRuleId,
                        "orderSource" to orderSource,
                        "buyCount" to buyCount,
                        "addressId" to addressId,
                        "expressCode" to express?.expressCode,
                        "goodsList" to goodsParam,
                        "message" to s,
                        "shopId" to s1)
            }
            R.id.layout_address -> {
                // Request code 55 is the one onActivityResult checks for the picked address.
                Intents.internalStartActivityForResult(this, AddressActivity::class.java, 55,
                        arrayOf<Pair<String, Any?>>("extra_mode" to 1, "EXTRA-ID" to addressId))
            }
            R.id.tv_express -> {
                // A new choice re-requests the preview, so freight and totals are recalculated for
                // that express option.
                DialogUtils.selectItem(this, "快递方式", data?.expressList, express) {
                    express = it
                    tv_express.text = it.expressName
                    refreshData()
                }
            }
            R.id.tv_discount -> {
                // The current preview is handed to the coupon dialog as is; this activity sends no
                // request for it.
                DialogUtils.showOrderCoupon(this, data)
            }
            else -> {

            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the address unchanged and sends no request.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 55) {// 选择地址回调
                // If the extra is missing or has another type, item is null. Both ids are then
                // cleared, and the refresh falls back to the store's shop id.
                val item = data?.getSerializableExtra("extra_data") as? AddressListEntity.Item
                addressId = item?.id
                shopId = item?.shopId
                refreshData()
            }
        }
    }
}
