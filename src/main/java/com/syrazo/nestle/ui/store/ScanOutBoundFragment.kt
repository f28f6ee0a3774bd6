/*
 * Shows an outbound scanning screen where a member code is obtained by scanning a QR code, and a
 * second entry point opens a phone-verification dialog. Once the view exists, initView wires the
 * clicks and the WebView and then initRequest sets up two loaders. The banner loader fetches right
 * away and renders its cover images as HTML in the WebView. The member loader is only fired from
 * onActivityResult with the scanned code, and a non-null reply opens ScanOutboundDetailActivity
 * with a MemberInfo built from it.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.WebView
import android.webkit.WebViewClient

import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.MemberInfo
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.syrazo.nestle.widget.dialog.ScanVerifyPhoneDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

class ScanOutBoundFragment : BaseFragment() {
    private lateinit var dialog: ScanVerifyPhoneDialog
    private lateinit var loadData: LoadData<OutboundUserEntity>
    private lateinit var advData: LoadData<MutableList<HomeEntity.BannerAdvert>>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_outbound, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Loads banner adverts; initData returns early on a null or empty list.
        advData = LoadData(Api.OutBoundAdv, this)
        advData._setOnLoadingListener(object : SimpleRequestListener<MutableList<HomeEntity.BannerAdvert>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MutableList<HomeEntity.BannerAdvert>>) {
                val list = result.data as MutableList<HomeEntity.BannerAdvert>?
                initData(list)
            }
        })
        // The banner request fires as soon as the view is created, unlike the member request
        // below.
        advData._refreshData()
        // Only configured here, so the lateinit field is ready before any scan result arrives; the
        // request itself waits for a valid code.
        loadData = LoadData(Api.MemberInfo, this)
        loadData._setOnLoadingListener(object:
            SimpleProgressRequestListener<OutboundUserEntity>(this){
            // A reply with null data does nothing, so no screen opens.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundUserEntity>) {
                val data = result.data
                if (data!=null) {
                    // Copies the six reply fields into MemberInfo, which is passed to the detail
                    // screen under "extra_data".
                    val info = MemberInfo(
                        data.id, data.memberImage, data.nickName,
                        data.phone, data.shopId, data.shopName
                    )
                    Intents.internalStartActivity(
                        this@ScanOutBoundFragment,
                        ScanOutboundDetailActivity::class.java, "extra_data" to info
                    )
                }
            }
        })
    }

    private fun initData(list: MutableList<HomeEntity.BannerAdvert>?) {
        if (list.isNullOrEmpty()){
            return
        }
        requireView().findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
        // The viewport meta tag and the img max-width rule scale each image to the WebView width
        // without zooming.
        val stringBuilder = StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body  style=\"margin:0;padding:0\">")
        for (s in list){
            if (!s.adFrontCoverImage.isNullOrEmpty()) {
                // htmlEncode escapes the URL so a quote in it cannot end the src attribute early.
                stringBuilder.append("<img src=\"" + TextUtils.htmlEncode(s.adFrontCoverImage) + "\">")
            }
        }
        stringBuilder.append("</body></html>")
        // A null base URL suits this page because every image is given by its own src.
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,stringBuilder.toString(), "text/html","UTF-8",null)
    }

    private fun initView() {
        requireView().findViewById<_TextView>(R.id.tv_scan).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_input).setOnClickListener(this)
        // Built once here and reused by every tap on tv_input.
        dialog = ScanVerifyPhoneDialog(requireActivity())
        // clipToOutline makes the rounded outline set below also clip the web content.
        requireView().findViewById<WebView>(R.id.webView).clipToOutline = true
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object :
            WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // The outline is set once the page has loaded, so it uses the WebView size at that
                // time.
                requireView().findViewById<WebView>(R.id.webView).outlineProvider = object: ViewOutlineProvider() {
                    override fun getOutline(view: View?, outline: Outline?) {
                        // Rounds all four corners of the full width and height with a radius of 10
                        // dp.
                        outline!!.setRoundRect(0, 0,requireView(). findViewById<WebView>(R.id.webView).width, requireView().findViewById<WebView>(R.id.webView).height, dp(10).toFloat())
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
      when(v.id){
          R.id.tv_scan->{
              // 55 is the request code that onActivityResult checks to know this result came from
              // the scanner.
              Intents.internalStartActivityForResult(this,ScanQrcodeActivity::class.java,55)
          }
          R.id.tv_input->{
              dialog.show()
          }
      }
    }

    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode ==Activity.RESULT_OK){
            // Example: a scanned 19-character code is sent as the "id" parameter; an 18-character
            // one only shows a toast and returns.
            if (requestCode==55){
              val result =  CameraScan.parseScanResult(data)
                // a valid member code is exactly 19 characters long
                if (result.isNullOrEmpty()||result.length!=19){
                    showToast("请扫正确的会员码")
                    return
                }
                loadData._refreshData("id" to result)
            }
        }
    }
}
