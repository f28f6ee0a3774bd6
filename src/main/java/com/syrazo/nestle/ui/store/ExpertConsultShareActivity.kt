/*
 * Lets the user pick a member either by scanning a QR code or by typing a phone number, looks that
 * member up, and passes the result to ExpertConsultShareConfirmActivity along with the coupon code
 * this screen was started with. initRequest builds two loaders once. listData queries
 * Api.OutboundUser by phone, and infoData queries Api.MemberInfo by the scanned id. Both
 * completion listeners open the same confirm screen under REQUEST_FINISH, so the two lookup paths
 * end in the same place. When that screen reports RESULT_OK, this activity sets RESULT_OK for its
 * own caller.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents

class ExpertConsultShareActivity : BaseActivity() {

    private lateinit var couponCode: String
    private lateinit var listData: LoadData<OutboundUserEntity>
    private lateinit var infoData: LoadData<OutboundUserEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_expert_consult_share)
        // The coupon code extra is required. If it is absent, the !! throws during creation. The
        // code is forwarded unchanged to the confirm screen.
        couponCode = intent?.getStringExtra("extra_code")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        listData = LoadData(Api.OutboundUser, this)
        // On completion, the looked-up member (result.data) goes to the confirm screen, which
        // casts extra_data back to OutboundUserEntity. The entity therefore has to stay passable
        // as a serializable extra.
        listData._setOnLoadingListener(object : SimpleProgressRequestListener<OutboundUserEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundUserEntity>) {
                Intents.internalStartActivityForResult(
                    this@ExpertConsultShareActivity,
                    ExpertConsultShareConfirmActivity::class.java,
                    REQUEST_FINISH,
                    "extra_code" to couponCode,
                    "extra_data" to result.data
                )
            }
        })
        infoData = LoadData(Api.MemberInfo, this)
        // This is the same hand-off as listData, but fed by the QR-code path. Both use
        // REQUEST_FINISH, so onActivityResult treats their outcomes alike.
        infoData._setOnLoadingListener(object : SimpleProgressRequestListener<OutboundUserEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundUserEntity>) {
                Intents.internalStartActivityForResult(
                    this@ExpertConsultShareActivity,
                    ExpertConsultShareConfirmActivity::class.java,
                    REQUEST_FINISH,
                    "extra_code" to couponCode,
                    "extra_data" to result.data
                )
            }
        })
    }

    private fun initView() {
        // This activity itself is the click listener for both entry points, and onClick dispatches
        // on the view id.
        findViewById<LinearLayout>(R.id.layout_qrcode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_phone).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.layout_qrcode -> {
                Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, REQUEST_SCAN_QRCODE)
            }
            com.syrazo.wyeth.R.id.layout_phone -> {
                // The value the dialog hands back becomes the "phone" request parameter for
                // Api.OutboundUser.
                DialogUtils.showInputPhone(this) {
                    listData._refreshData("phone" to it)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unsuccessful results from either child screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SCAN_QRCODE -> {
                    // The decoded QR text is sent as-is as the member id. For example, a code
                    // reading 12345 sends id=12345 to Api.MemberInfo.
                    val text = CameraScan.parseScanResult(data)
                    infoData._refreshData("id" to text)
                }
                REQUEST_FINISH -> {
                    // Passes success back to whoever started this screen once the confirm screen
                    // has finished its request.
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    companion object {
        /**
         * These request codes tell the scanner result (55) apart from the confirm screen result
         * (66) in onActivityResult.
         */
        const val REQUEST_SCAN_QRCODE = 55
        const val REQUEST_FINISH = 66
    }
}
