/*
 * Shows an agreement article in a WebView and lets the user confirm it, optionally only after a
 * forced reading countdown. onCreate reads the agreement from the intent, then initView wires the
 * confirm button, the countdown and the WebView, and initRequest builds the sign request and fires
 * the article request. The rendered article's onPageFinished starts the countdown, whose onFinish
 * enables the confirm button. A confirm click sends the sign request, and its completion returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.syrazo.nestle.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.entity.OperatorAgreementEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_aggrement_sign.*

class WebSignActivity : BaseActivity() {
    private lateinit var data: OperatorAgreementEntity
    private var timer: CountDownTimer ?= null
    private lateinit var signData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aggrement_sign)
        // The cast to a non-null type throws if the extra is missing or of another type, so
        // callers must always supply it.
        data = intent?.getSerializableExtra("extra_data") as OperatorAgreementEntity
        initView()
        initRequest()
    }

    @SuppressLint("SetTextI18n")
    private fun initRequest() {
        // Only built here and sent later from onClick, where the same agreement id is posted.
        signData = LoadData(Api.AgreementSign, this)
        signData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        val loadData = LoadData<ArticleEntity>(Api.ArticleInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(webView, loadData) {
            @SuppressLint("SetTextI18n")
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                result.data?.let {
                    val html = StringBuilder()
                    // Content type "1" means content is an HTML fragment inserted raw into the
                    // body; any other type builds the body from up to two image URLs instead, with
                    // CSS that caps images at the page width.
                    if (it.contentType  == "1") {
                        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">")
                        html.append(result.data.content)
                        html.append("</body></html>")
                    } else {
                        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body style=\"margin:0;padding:0\">")
                        try {
                            // Blank or null image fields are skipped, so an article with neither
                            // image renders an empty page.
                            if(!it.image1.isNullOrBlank()) {
                                html.append("<img src=\"${it.image1}\">")
                            }
                            if(!it.image2.isNullOrBlank()) {
                                html.append("<img src=\"${it.image2}\">")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        html.append("</body></html>")
                    }
                    webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
                }
            }
        })
        // The agreement id selects the article; rendering it later triggers onPageFinished and so
        // the countdown.
        loadData._refreshData("id" to data.id)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        tv_confirm.setOnClickListener(this)
        // A positive readTime locks the button until the countdown ends; zero or negative unlocks
        // it at once and leaves timer null.
        if(data.readTime > 0) {
            tv_confirm.isEnabled = false
            // Integer division floors the remaining time, so with readTime 5 the ticks at about
            // 5600, 4600 … 1600 ms show 5s down to 1s; the extra 600 ms keeps scheduling delays
            // from skipping a number.
            timer = object : CountDownTimer(data.readTime  * 1000L + 600, 1000) {
                override fun onFinish() {
                    tv_confirm.isEnabled = true
                    tv_hint.visibility = View.GONE
                }

                override fun onTick(millisUntilFinished: Long) {
                    tv_hint.text = "请阅读完整协议（${millisUntilFinished / 1000}s）"
                }
            }

        } else {
            tv_confirm.isEnabled = true
            tv_hint.visibility = View.GONE
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The countdown runs only from when the article has rendered; when readTime is not
                // positive, timer is null and nothing starts.
                timer?.start()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                signData._refreshData("id" to data.id)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching views after the activity is gone.
        timer?.cancel()
    }
}
