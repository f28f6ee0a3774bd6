/*
 * Shows a package agreement in a web view inside a dialog that cannot be cancelled. The user must
 * tick a checkbox before confirming. Confirming sends the package and shop details from the given
 * order preview, and the dialog closes when the request completes. Cancelling closes both the
 * dialog and the host activity.
 */
package com.syrazo.nestle.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.IdEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._WebView

class GroupGoodsSignProtocolDialog(private val curActivity: BaseActivity, val data: OrderPreviewEntity) :
    BaseDialog(curActivity), View.OnClickListener {

    /**
     * Created in initRequest before any click can reach confirm; its completion handler only
     * dismisses.
     */
    private lateinit var loadData: LoadData<IdEntity>

    init {
        setContentView(R.layout.dialog_protocol_sign)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GroupGoodsSignProtocol, curActivity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<IdEntity>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<IdEntity>) {
                dismiss()
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        _setBackgroundColor(Color.TRANSPARENT)
        setGravity(Gravity.CENTER, 0.8f)
        setCancelable(false)
        findViewById<ImageView>(R.id.iv_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // JavaScript is enabled so scripted agreement pages render.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = _WebView._WebViewClient()
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Replaces the dialog title only when the page reports a non-empty title;
                // otherwise the layout's own title stays.
                if (title?.takeUnless { it.isEmpty() } != null) {
                    findViewById<TextView>(R.id.tv_title).text = title
                }
            }
        }
        findViewById<WebView>(R.id.webView).loadUrl(data.packageInfo?.protocolUrl ?: "")
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The image's selected state serves as the agreement checkbox and toggles on each tap.
            com.syrazo.wyeth.R.id.iv_select -> findViewById<ImageView>(R.id.iv_select).isSelected =
                !findViewById<ImageView>(R.id.iv_select).isSelected

            com.syrazo.wyeth.R.id.tv_cancel -> {
                // Declining the agreement also closes the host activity, so the user cannot
                // continue on that screen without agreeing.
                curActivity.finish()
                dismiss()
            }

            com.syrazo.wyeth.R.id.tv_confirm -> {
                // Confirm does nothing except show a toast until the checkbox is selected.
                if (!this.findViewById<ImageView>(R.id.iv_select).isSelected) {
                    curActivity.showToast("勾选此处即表示同意阅读并同意上述协议")
                    return
                }
                // This requires data.packageInfo to be non-null, because each !! throws a
                // NullPointerException when it is null.
                loadData._refreshData(
                    "packageRuleId" to data.packageInfo!!.packageRuleId,
                    "packageId" to data.packageInfo!!
                        .packageId,
                    "packageName" to data.packageInfo!!.packageActName,
                    "protocolUrl" to data.packageInfo!!.protocolUrl,
                    "shopId" to data.shopId,
                    "shopName" to data.shopName
                )
            }
        }
    }
}
