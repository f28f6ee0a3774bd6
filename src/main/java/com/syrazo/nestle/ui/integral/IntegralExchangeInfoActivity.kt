/*
 * Shows the details of one points-exchange order. onCreate reads the order id from the intent, and
 * initRequest loads the order through LoadData. The completion callback hands the entity to
 * initData, which fills in the status, the masked recipient, the product image and the order
 * fields. The loaded entity is kept in data so that onClick can later switch the recipient between
 * masked and full text, copy the order code or open the logistics screen with the first tracking
 * record. A scroll listener fades the title bar in as the page scrolls.
 */
package com.syrazo.nestle.ui.integral

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.IntegralOrderEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Systems
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.startActivity
import kotlinx.android.synthetic.main.activity_integral_exchange_info.*

class IntegralExchangeInfoActivity : BaseActivity() {

    // Order id read from the "EXTRA-ID" extra and sent as the "id" parameter of the request.
    private lateinit var id: String

    // Null until the first load completes; onClick reads it only through safe calls, so toggling
    // before then shows an empty name and address.
    private var data: IntegralOrderEntity? = null

    // Created in initRequest and bound to Api.IntegralOrder; its listener is what drives initData.
    private lateinit var loadData: LoadData<IntegralOrderEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_integral_exchange_info)
        // Because of the !!, the "EXTRA-ID" extra is required: a missing extra throws here, before
        // any view is wired or any request is made.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.IntegralOrder, this)
        // The listener is attached before _refreshData is called, and its completion override
        // passes result.data straight into initData.
        loadData._setOnLoadingListener(object : LoadingHelper<IntegralOrderEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<IntegralOrderEntity>) {
                this@IntegralExchangeInfoActivity.initData(result.data)
            }
        })

        loadData._refreshData("id" to id)

    }

    // Runs on each completion of the request, so every field it sets is overwritten from the
    // newest entity.
    internal fun initData(data: IntegralOrderEntity) {
        this.data = data
        // Status "0", status "1" and any other value, null included, each pick one of three
        // labels; only "1" can reveal the logistics link.
        if (data.status == "0") {
            tv_status.text = "待发货"
        } else if (data.status == "1") {
            tv_status.text = "已发货"
            // tv_logistics is made visible only here, when the first logistics record has a
            // non-blank track; otherwise it keeps the visibility from the layout.
            data.logisticsList.firstOrNull()?.let {
                if (!it.logisticsTrack.isNullOrBlank()) {
                    tv_logistics.visibility = View.VISIBLE
                }
            }
        } else {
            tv_status.text = "待确认"
        }
        // Copies whichever label was chosen so both status views match.
        tv_status2.text = tv_status.text
        // Keep all but the last 6 characters of the address
        val memberAddress = data.memberAddress?.let {
            // Example: a 10-character address keeps its first 4 characters followed by six
            // asterisks; an address of 6 or fewer characters is replaced entirely by five
            // asterisks.
            if (it.length > 6) it.substring(0, it.length - 6) + "******" else "*****"
        } ?: ""
        if (data.isDefault == "1") {
            tv_address.text = _Span.newSpan("标签").setImage(R.drawable.ic_order_address_default2).append((data.areaNames ?: "") + memberAddress).build()
        } else {
            tv_address.text = (data.areaNames ?: "") + memberAddress
        }
        // Mask the middle of the name, keeping wider leading/trailing parts for characters above '\uc350'
        val memberName = data.memberName?.let {
            // Example: "Tom" becomes "T*m" and "Al" becomes "A*", while a one-character name is
            // shown unmasked.
            when {
                it.length <= 1 -> it
                it.length == 2 -> it.take(1) + "*"
                else -> {
                    val first = it.take(1)
                    val start = if (first.toCharArray().first() > '\uc350') it.take(2) else first
                    val last = it.takeLast(1)
                    start + "*" + (if (last.toCharArray().first() > '\uc350') it.takeLast(2) else last)
                }
            }
        } ?: ""
        tv_name.text = memberName + "      " + (data.memberPhone?.let { _Strings.hideMiddleText(it, 3, "****", 4) }
                ?: "")
        // Only the first entry of the comma-separated coverImageUrl is loaded; the same rounded
        // gray drawable is shown while loading, on failure and for a null URL.
        Glide.with(iv_image)
                .load(data.coverImageUrl?.split(",")?.firstOrNull()?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).apply {
                    error(R.drawable.round_gray_8_bg)
                    placeholder(R.drawable.round_gray_8_bg)
                    fallback(R.drawable.round_gray_8_bg)
                })
                .into(iv_image)
        tv_goodsName.text = data.goodsName
        tv_integral.text = data.integralUnitPrice
        tv_count.text = "数量：${data.buyCount}"
        // The cash part is always shown as 0.00; only the paid points vary.
        tv_amount.text = "¥ 0.00+${data.paymentIntegral}积分"
        tv_orderCode.text = data.orderCode
        tv_date.text = data.createTime
        tv_type.text = "积分兑换"
        tv_phone.text = data.memberPhone
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        iv_toggle.setOnClickListener(this)
        tv_orderCode.setOnClickListener(this)
        layout_service.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        // Up to a scrollY of 100dp the title alpha is scrollY divided by 35dp, so 17.5dp of scroll
        // gives 0.5; from 100dp on it is held at 1, and the check skips writing an alpha that is
        // already 1.
        val margin = 35.dp()
        scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            when {
                scrollY < 100.dp() -> {
                    layout_title.alpha = scrollY * 1f / margin
                }
                else -> layout_title.run { if (this.alpha != 1f) this.alpha = 1f }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_service -> {
                QiYu.openServiceActivityForPage(this, "兑换详情")
            }
            R.id.iv_toggle -> {
                // The selected state alone records whether the details are revealed: when
                // selected, the stored name, phone and address are shown in full.
                iv_toggle.isSelected = !iv_toggle.isSelected
                if (iv_toggle.isSelected) {
                    tv_name.text = (this.data?.memberName ?: "") + "      " + (this.data?.memberPhone ?: "")
                    if (this.data?.isDefault == "1") {
                        tv_address.text = _Span.newSpan("标签").setImage(R.drawable.ic_order_address_default2).append((this.data?.areaNames
                                ?: "") + (this.data?.memberAddress ?: "")).build()
                    } else {
                        tv_address.text = (this.data?.areaNames ?: "") + (this.data?.memberAddress ?: "")
                    }
                } else {
                    // When unselected, the masked text is rebuilt with the same rules initData
                    // uses, so a change to either masking rule has to be made in both places.
                    val memberName = this.data?.memberName?.let {
                        when {
                            it.length <= 1 -> it
                            it.length == 2 -> it.take(1) + "*"
                            else -> {
                                val first = it.take(1)
                                val start = if (first.toCharArray().first() > '\uc350') it.take(2) else first
                                val last = it.takeLast(1)
                                start + "*" + (if (last.toCharArray().first() > '\uc350') it.takeLast(2) else last)
                            }
                        }
                    } ?: ""
                    tv_name.text = memberName + "      " + (this.data?.memberPhone?.let { _Strings.hideMiddleText(it, 3, "****", 4) }
                            ?: "")
                    val memberAddress = this.data?.memberAddress?.let {
                        if (it.length > 6) it.substring(0, it.length - 6) + "******" else "*****"
                    } ?: ""
                    if (this.data?.isDefault == "1") {
                        tv_address.text = _Span.newSpan("标签").setImage(R.drawable.ic_order_address_default2).append((this.data?.areaNames
                                ?: "") + memberAddress).build()
                    } else {
                        tv_address.text = (this.data?.areaNames ?: "") + memberAddress
                    }
                }
            }
            R.id.tv_orderCode -> {
                // Copies the text shown in the view, which initData set to the order code.
                _Systems.copy(this, tv_orderCode.text.toString())
                showToast("已复制到剪贴板")
            }
            R.id.tv_logistics -> {
                // The keys must match what IntegralLogisticsActivity reads: the order code and
                // the first record's track (the one initData checks) as a String.
                startActivity<IntegralLogisticsActivity>("extra_code" to data?.orderCode
                        , "extra_data" to data?.logisticsList?.firstOrNull()?.logisticsTrack)
            }
        }
    }

}
