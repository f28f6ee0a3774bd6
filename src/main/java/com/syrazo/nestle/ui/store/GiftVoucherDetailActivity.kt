/*
 * Shows the details of one gift voucher record, fetched by the id passed in the launching intent.
 * onCreate reads the id, wires the click listeners and the write-off dialog in initView, then
 * initRequest loads the record through LoadData. On completion, initData stores the entity and
 * fills the screen, showing or hiding the address, logistics and bottom-button sections from
 * deliveryType, expressCode, sendStatus and writeOffType. The stored entity is later read by
 * onClick, and when the dialog calls back the activity returns RESULT_OK and closes.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.dialog.GiftWriteDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Systems
import com.selsaza.kotlin.dp
import androidx.core.widget.NestedScrollView

class GiftVoucherDetailActivity : BaseActivity() {
    /**
     * Stays null until the request completes, so a tap that arrives earlier hands null to the
     * clipboard helper and to the dialog.
     */
    private var data: GiftWriteInfoEntity? = null
    private lateinit var id: String
    private lateinit var dialog: GiftWriteDialog
    private lateinit var loadData: LoadData<GiftWriteInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_voucher_info)
        // The "EXTRA-ID" extra is required: the !! throws a NullPointerException when the intent
        // lacks it.
        id = intent?.getStringExtra("EXTRA-ID")!!
        // initView creates the dialog before any request starts, so the confirm branch in onClick
        // never reaches an uninitialized lateinit.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GiftWriteInfo, this)
        // The LoadingHelper is bound to the layout_context scroll view, and its completion
        // callback forwards the result data to initData.
        loadData._setOnLoadingListener(object :
            LoadingHelper<GiftWriteInfoEntity>(findViewById<NestedScrollView>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GiftWriteInfoEntity>) {
                initData(result.data)
            }
        })
        // The voucher id goes out as the "id" parameter, and the screen content is filled only
        // once this request completes.
        loadData._refreshData("id" to id)
    }

    fun initData(data: GiftWriteInfoEntity) {
        this.data = data
        // deliveryType "1" shows the address block with a tagged span plus receiver and phone, and
        // "2" hides it; any other value leaves the layout's own visibility untouched.
        if ((data?.deliveryType ?: "") == "1") {
            findViewById<LinearLayout>(R.id.layout_address).isVisible = true
            findViewById<TextView>(R.id.tv_address).text =
                _Span.newSpan("收货地址").setImage(R.drawable.ic_gift_address_tag).append(" ")
                    .append(data?.address).build()
            findViewById<TextView>(R.id.tv_name).text = data?.receiver + " " + data?.phone

        } else if (data?.deliveryType == "2") {
            findViewById<LinearLayout>(R.id.layout_address).isVisible = false
        }
        // The logistics block appears only when expressCode has text; a null or empty code hides
        // the company and send date as well.
        if (data?.expressCode.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_logistics).isVisible = false
        } else {
            findViewById<LinearLayout>(R.id.layout_logistics).isVisible = true
            findViewById<TextView>(R.id.tv_companyName).text = data?.expressCompany
            findViewById<TextView>(R.id.tv_logistics).text = data?.expressCode
            findViewById<TextView>(R.id.tv_sendDate).text = data?.sendDate
        }
        // sendStatus "1" or "2" hides the action button. Otherwise it shows only for writeOffType
        // "2", labelled by deliveryType. For example, sendStatus "0", writeOffType "2" and
        // deliveryType "2" give a visible button reading 会员提货.
        if (data?.sendStatus == "1" || data?.sendStatus == "2") {
            findViewById<LinearLayout>(R.id.layout_bottom).isVisible = false
        } else {
            if (data?.writeOffType == "2") {
                if ((data?.deliveryType ?: "") == "1") {
                    findViewById<LinearLayout>(R.id.layout_bottom).isVisible = true
                    findViewById<TextView>(R.id.tv_confirm).text = "快递发货"
                } else if (data?.deliveryType == "2") {
                    findViewById<LinearLayout>(R.id.layout_bottom).isVisible = true
                    findViewById<TextView>(R.id.tv_confirm).text = "会员提货"
                }
            } else {
                findViewById<LinearLayout>(R.id.layout_bottom).isVisible = false
            }
        }


        // The null check keeps a missing giftImg from becoming the string "null" via toString. The
        // image is center-cropped first and then given 10dp rounded corners, so the rounding
        // applies to the final shape.
        val imageView = findViewById<ImageView>(R.id.iv_image)
        Glide.with(imageView)
            .load(if (data?.giftImg != null) data?.giftImg.toString().refererUrl() else null)
            .apply(
                RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(dp(10))
                    )
                )
            ).into(imageView)
        findViewById<TextView>(R.id.tv_giftName).text = data?.voucherName
        // The same redeemCode is what a tap on this view copies in onClick.
        findViewById<TextView>(R.id.tv_code).text = "兑换码：" + data?.redeemCode
        findViewById<TextView>(R.id.tv_date).text = data?.verifyDate
        findViewById<TextView>(R.id.tv_voucher).text = data?.verifyName
        findViewById<TextView>(R.id.tv_store).text = data?.shopName
        findViewById<TextView>(R.id.tv_validDate).text = data?.useStartTime + " ~ " + data?.useEndTime
        findViewById<TextView>(R.id.tv_desc).text = data?.remarks
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        // This makes the redeem code text draw with a strike-through line.
        findViewById<TextView>(R.id.tv_code).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG //添加画线标记
        dialog = GiftWriteDialog(this)
        // Whatever result the dialog reports, the activity returns RESULT_OK to its caller and
        // closes.
        dialog._setOnCallBackListener { dialog, result ->
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                showToast("已复制到剪贴板")
                _Systems.copy(this, data?.redeemCode)
            }

            R.id.tv_confirm -> {
                // The dialog receives the currently loaded entity each time it opens, so it always
                // acts on the latest loaded record.
                dialog.setData(data)
                dialog.show()
            }
        }
    }
}
