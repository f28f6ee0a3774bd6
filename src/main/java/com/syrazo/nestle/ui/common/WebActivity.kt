/*
 * Shows one page in a WebView, chosen by a mode string from the launching intent. Web mode loads
 * an address directly, while article and material modes fetch an entity by id and wrap its fields
 * in a generated HTML page. onCreate reads the extras into fields, sets up the WebView in
 * initView, then branches on mode. Each request method builds a LoadData, attaches a LoadingHelper
 * whose __onComplete renders the result, and then starts loading with the id.
 */
package com.syrazo.nestle.ui.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.entity.ArticleMaterialEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._WebView
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    // Falls back to MODE_WEB when the extra is missing, so it is set before the when block reads
    // it.
    private lateinit var mode: String
    private var title: String? = null
    private var url: String? = null
    private var id: String? = null

    companion object {
        const val MODE_ARTICLE = "article"
        const val MODE_WEB = "web"
        const val MODE_MATERIAL = "material"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        // The extras are read before initView and the mode branch because every branch uses these
        // fields. A mode string that matches none of the three constants leaves the page empty.
        mode = intent?.getStringExtra("extra_mode") ?: MODE_WEB
        title = intent?.getStringExtra(Intent.EXTRA_TITLE)
        url = intent?.getStringExtra("extra_data")

        initView()

        when(mode) {
            MODE_ARTICLE -> {
                // In article mode a blank title hides layout_title and shows layout_title2
                // instead. The other modes keep the bar and only skip setting its text.
                id = intent?.getStringExtra("EXTRA-ID")
                if (!title.isNullOrBlank()) {
                    tv_titleBar_title.text = title
                } else {
                    layout_title.visibility = View.GONE
                    layout_title2.visibility = View.VISIBLE
                }
                initArticleRequest()
            }
            MODE_MATERIAL -> {
                if (!title.isNullOrBlank()) {
                    tv_titleBar_title.text = title
                }
                // The id must be read before initMaterialRequest, because the request sends it as
                // its "id" parameter.
                id = intent?.getStringExtra("EXTRA-ID")
                initMaterialRequest()
            }
            MODE_WEB -> {
                if (!title.isNullOrBlank()) {
                    tv_titleBar_title.text = title
                }
                // A missing or blank url is replaced with a fixed default address, which is why
                // the url!! below cannot throw.
                if (url.isNullOrBlank())
                    url = "https://www.baidu.com"
                webView.loadUrl(url!!)
            }
        }
    }

    private fun initArticleRequest() {
        // The listener is attached before _refreshData starts the load, so the callback is in
        // place when the result arrives. Nothing is rendered when result.data is null.
        val loadData = LoadData<ArticleEntity>(Api.ArticleInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(webView, loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                    result.data?.also {
                        val sb = StringBuilder()
                        // When contentType is "1", the content is inserted as an HTML fragment
                        // directly into the body. Any other value builds an image page from image1
                        // and image2, each added only when not blank. A CSS rule caps image width
                        // at the viewport width.
                        if (it.contentType == "1") {
                            sb.append("<html>")
                                .append("<head>")
                                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>")
                                .append("</head>")
                                .append("<body style=\"margin:0;padding:0\">")
                                .append(result.data.content)
                                .append("</body>")
                                .append("</html>")
                        } else {
                            sb.append("<html>")
                                .append("<head>")
                                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>")
                                .append("<style>img { height: auto; width: auto; max-width:100%;}</style>")
                                .append("</head>")
                                .append("<body style=\"margin:0;padding:0\">")
                            try {
                                if (!it.image1.isNullOrBlank())
                                    sb.append("<img src=\"" + it.image1 + "\">")
                                if (!it.image2.isNullOrBlank())
                                    sb.append("<img src=\"" + it.image2 + "\">")
                            } catch (e: Exception) { e.printStackTrace() }
                            sb.append("</body>")
                                .append("</html>")
                        }
                        // The page is loaded from the built string rather than from a URL, with no
                        // base URL or history URL given.
                        webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null)
                    }
                }
            })
        loadData._refreshData("id" to id)
    }

    private fun initMaterialRequest() {
        val loadData = LoadData<ArticleMaterialEntity>(Api.ArticleMaterialInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleMaterialEntity>(webView, loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleMaterialEntity>) {
                    result.data?.also {
                        // For contentType "2", materialImages is a comma-separated list, and each
                        // entry becomes one img tag. For example, "a.jpg,b.jpg" yields two images,
                        // and a null list gives an empty body. Any other type wraps
                        // materialContent in the same viewport page but without the image CSS.
                        if (it.contentType == "2") {
                            val sb = StringBuilder()
                                .append("<html>")
                                .append("<head>")
                                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>")
                                .append("<style>img { height: auto; width: auto; max-width:100%;}</style>")
                                .append("</head>")
                                .append("<body style=\"margin:0;padding:0\">")
                            it.materialImages?.split(",")?.forEach { img ->
                                sb.append("<img src=\"" + img + "\">")
                            }
                            sb.append("</body>")
                                .append("</html>")
                            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null)
                        } else {
                            webView.loadDataWithBaseURL(
                                null,
                                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">${result.data.materialContent}</body></html>",
                                "text/html",
                                "UTF-8",
                                null
                            )
                        }
                    }
                }
            })
        loadData._refreshData("id" to id)
    }

    // JavaScript is enabled for the loaded content. The library's _WebViewClient is set as the
    // view's client, and file access is turned off.
    private fun initView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = _WebView._WebViewClient()
        webView.settings.allowFileAccess = false
    }

}
