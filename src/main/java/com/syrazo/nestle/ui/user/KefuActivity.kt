/*
 * Shows the web customer-service page Constant.SERVICE_LINK in a WebView with JavaScript enabled
 * and file access disabled.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.selsaza.core.widget.view._WebView
import kotlinx.android.synthetic.main.activity_kefu.*

/**
 * 专属客服: 网页客服 Constant.SERVICE_LINK
 */
class KefuActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kefu)
        // All settings and the client are applied before loadUrl, so the first load already uses
        // them.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = _WebView._WebViewClient()
        webView.settings.allowFileAccess = false
        webView.loadUrl(Constant.SERVICE_LINK)
    }
}
