/*
 * Shows the member chosen on the previous screen and, on confirmation, submits the coupon code
 * with that member's details to Api.ExpertConsultConfirm. onCreate reads both extras, wires the
 * clicks, builds the loader and then fills the views from the member. The phone line starts masked
 * and toggles to the full number on each tap. The view's selected state is the only record of
 * which form is currently shown. A completed confirm request shows the server message, sets
 * RESULT_OK and closes, which the previous screen relays to its own caller.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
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
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.dp

class ExpertConsultShareConfirmActivity : BaseActivity() {
    private lateinit var couponCode: String
    private lateinit var employee: OutboundUserEntity

    private lateinit var loadData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_consult_share_confirm)
        couponCode = intent?.getStringExtra("extra_code")!!
        // The cast expects an OutboundUserEntity under extra_data. A null extra makes this
        // non-null cast throw.
        employee = intent?.getSerializableExtra("extra_data") as OutboundUserEntity
        initView()
        initRequest()
        initData(employee)
    }

    private fun initRequest() {
        loadData = LoadData(Api.ExpertConsultConfirm, this)
        // The response carries no payload (Void), so only its message is used, for the toast.
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initData(data: OutboundUserEntity) {
        employee = data
        val imageView = findViewById<ImageView>(R.id.iv_image)
        // A null memberImage is passed to Glide as null. The image is center-cropped first and
        // then given 8dp rounded corners, in that order.
        Glide.with(imageView).load(employee.memberImage?.refererUrl())
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
            .into(imageView)
        findViewById<TextView>(R.id.tv_name).text = employee.nickName
        findViewById<_TextView>(R.id.tv_phone).text =
            "手机号：${employee.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: ""}"
        // The id shown here is also the memberId that tv_confirm sends.
        findViewById<TextView>(R.id.tv_idCard).text = "会员ID：${employee.id}"
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_phone).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_phone -> {
                // Flips the selected state so that selected means the full number is shown and
                // unselected means masked.
                findViewById<_TextView>(R.id.tv_phone).isSelected = !findViewById<_TextView>(R.id.tv_phone).isSelected
                if (findViewById<_TextView>(R.id.tv_phone).isSelected) {
                    findViewById<_TextView>(R.id.tv_phone).text = "手机号：${employee.phone}"
                } else {
                    // Deselecting restores the same masked text that initData builds.
                    findViewById<_TextView>(R.id.tv_phone).text =
                        "手机号：${employee.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: ""}"
                }
            }
            com.syrazo.wyeth.R.id.tv_confirm -> {
                // Sends the coupon code with the member's id, nickname and full phone, plus the
                // fixed sourceType "2". The masking toggle on tv_phone does not change what is
                // sent.
                loadData._refreshData(
                    "couponCode" to couponCode,
                    "memberId" to employee.id,
                    "memberNick" to employee.nickName,
                    "phone" to employee.phone,
                    "sourceType" to "2"
                )
            }
        }
    }
}
