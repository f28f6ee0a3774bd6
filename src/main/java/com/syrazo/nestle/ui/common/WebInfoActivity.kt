/*
 * Displays one article message fetched by an id from the launching intent. onCreate stores the id,
 * sets up the WebView, then starts the request. When the data arrives, msgTitle and showTime go
 * into text views, and msgContent is wrapped in an HTML page with a viewport meta tag and CSS that
 * caps image width at the viewport width.
 */
package com.syrazo.nestle.ui.common

import android.os.Bundle
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ArticleMsgEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._WebView
import kotlinx.android.synthetic.main.activity_web_info.*

class WebInfoActivity : BaseActivity() {

    private var id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_info)

        // The id stays null when the extra is absent, and it is still sent as the "id" parameter.
        id = intent?.getStringExtra("EXTRA-ID")

        initView()
        initRequest()
    }

    private fun initView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = _WebView._WebViewClient()
    }

    private fun initRequest() {
        val loadData = LoadData<ArticleMsgEntity>(Api.ArticleMsgInfo, this)
        // The LoadingHelper is given layout_context rather than the WebView itself. When
        // result.data is null, the title, date and page keep their current contents.
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleMsgEntity>(layout_context, loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleMsgEntity>) {
                    result.data?.also {
                        tv_title.text = it.msgTitle
                        tv_date.text = it.showTime
                        webView.loadDataWithBaseURL(
                            null,
                            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body style=\"margin:0;padding:0\">${it.msgContent}</body></html>",
                            "text/html",
                            "UTF-8",
                            null
                        )
                    }
                }
            })
        loadData._refreshData("id" to id)
    }

}
