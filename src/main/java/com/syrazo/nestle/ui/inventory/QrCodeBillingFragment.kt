/*
 * Shows the store's title and code and loads the store's QR image, then lets the user scan a
 * member code or open the member history list. A tap on the scan row starts ScanQrcodeActivity for
 * a result with request code 0xb. onActivityResult parses the scan and passes it to memberData as
 * "code", and that loader's completion listener opens QrCodeBillingActivesActivity with the
 * member's union id and terminal code. Both lateinit loaders are assigned in initRequest from
 * onViewCreated, so onClick and onActivityResult rely on that having run first.
 */
package com.syrazo.nestle.ui.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.QrCodeMemberEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingSmallHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.kotlin.Intents

class QrCodeBillingFragment : BaseFragment() {
    /**
     * Store QR loader: it is refreshed once when the view is created, and tapping the image
     * retries it only while it has no cache.
     */
    private lateinit var loadData: LoadData<WxStoreEntity>
    /**
     * Member lookup loader: it is only requested after a successful scan, never on creation.
     */
    private lateinit var memberData: LoadData<QrCodeMemberEntity.Item>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qrcode_billing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Both steps use requireView(), which only works after onCreateView has returned a view,
        // so they must run here and not earlier.
        initRequest()
    }
    private fun initRequest() {
        // 扫码查询会员，成功后进入活动页
        memberData = LoadData(Api.QrCodeMember, this)
        // QrCodeBillingMemberActivity sends the same two extras under the same keys, so both entry
        // paths give the activity the same data.
        memberData._setOnLoadingListener(object : SimpleProgressRequestListener<QrCodeMemberEntity.Item>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<QrCodeMemberEntity.Item>) {
                Intents.internalStartActivity(this@QrCodeBillingFragment, QrCodeBillingActivesActivity::class.java,
                        arrayOf("EXTRA-ID" to result.data.wyethUnionId,
                        "extra_code" to result.data.terminalCode))
            }
        })
        //门店微信二维码
        loadData = LoadData(Api.WxStoreQR, this)
        // The listener is bound to the QR image view and this loader. On completion Glide loads
        // qrCodeUrl after passing it through refererUrl, and a null URL reaches Glide as null.
        loadData._setOnLoadingListener(object : LoadingSmallHelper<WxStoreEntity>(requireView().findViewById<ImageView>(R.id.iv_QRCode), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
                    val ivQRCode = requireView().findViewById<ImageView>(R.id.iv_QRCode)
                    Glide.with(ivQRCode)
                            .load(result.data.qrCodeUrl?.refererUrl())
                            .into(ivQRCode)
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        requireView().findViewById<_LinearLayout>(R.id.layout_scan).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_history).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_QRCode).setOnClickListener(this)
        // A missing store or shop name counts as length 0. For example, with the shop name
        // "ABCDEFGHIJ" (10 chars) the title becomes contacts + "【ABCDEFG...】", and missing
        // contacts become an empty string.
        if( UserInfoManager.getStore()?.shopName?.length ?:0 > 7){
            requireView().findViewById<TextView>(R.id.tv_title).text = "${UserInfoManager.getStore()?.registerInfo?.contacts ?: ""}【${UserInfoManager.getStore()?.shopName?.take(7)}...】"
        }else{
            requireView().findViewById<TextView>(R.id.tv_title).text = "${UserInfoManager.getStore()?.registerInfo?.contacts ?: ""}【${UserInfoManager.getStore()?.shopName}】"
        }
        requireView().findViewById<TextView>(R.id.tv_code).text = "门店编码：${UserInfoManager.getStore()?.id}"
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.layout_scan -> {
                // This request code must equal the one checked in onActivityResult.
                Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 0xb, emptyArray<Pair<String, Any?>>())
            }
            com.syrazo.wyeth.R.id.iv_QRCode -> {
                // Tapping the image only reloads when nothing is cached, for example after the
                // first load failed, so a shown image is not fetched again.
                if(!loadData._hasCache())loadData._reLoadData(true)
            }
            com.syrazo.wyeth.R.id.tv_history -> {
                Intents.internalStartActivity(this, QrCodeBillingMemberActivity::class.java, emptyArray<Pair<String, Any?>>())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: a cancelled scan or a result for another request code leaves the
        // member loader untouched.
        if(resultCode == Activity.RESULT_OK && requestCode == 0xb){
            val qrcode = CameraScan.parseScanResult(data)
            memberData._refreshData("code" to qrcode)
        }
    }
}
