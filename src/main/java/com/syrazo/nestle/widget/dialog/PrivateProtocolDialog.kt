/*
 * Shows a consent dialog that fetches an article from the server and renders its HTML content in a
 * WebView, and requires the user to tick a selector before confirming. Construction sets the
 * layout, wires the click handlers and sends the request before the dialog is ever shown.
 * Confirming records agreement in Constant flags and calls _app.initAgreePrivate() only on the
 * first agreement. Cancelling dismisses the dialog and, while isMust is true, exits the app
 * through SystemExitManager.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle._app
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.toast

/**
 * isMust decides whether cancelling also ends the app; it is a var, so callers can change it after
 * construction.
 */
class PrivateProtocolDialog(private val curActivity: Activity, var isMust: Boolean = true
		) : BaseDialog(curActivity), View.OnClickListener {

	init {
		setContentView(R.layout.dialog_protocol_private)
		initView()
		initRequest()
	}

	private fun initRequest() {
		val data = LoadData<ArticleEntity>(Api.ArticleInfo, curActivity)
		val view = findViewById<WebView>(R.id.webView)
		data._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(view, data) {
			override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
				result.data?.apply {
					// The content is wrapped in a minimal page whose viewport meta pins the scale
					// to the device width and whose style breaks long words, so text wraps instead
					// of scrolling sideways.
					findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>" +
							"<style>html{word-break: break-all; word-wrap:break-word; }</style></head><body style=\"margin:0;padding:0\">${content}</body></html>", "text/html", "UTF-8", null)
				}
			}
		})
		// The request carries a single id parameter and is sent as soon as the dialog is built.
		data._refreshData("id" to "2")
	}

	private fun initView() {
		_setBackgroundColor(Color.TRANSPARENT)
		// With cancelling disabled, the back key and outside taps do nothing, so the cancel and
		// confirm buttons are the only ways out.
		setCancelable(false)
		findViewById<ImageView>(R.id.iv_select).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
		// textZoom is a percentage, so WebView text renders at 70 percent of its default size.
		findViewById<WebView>(R.id.webView).settings.textZoom = 70
		findViewById<TextView>(R.id.tv_protocol).text = _Span.newSpan("勾选此处即表示您阅读并同意")
				.append("《个人信息保护政策》")
				.setTextColor(context.resources.getColor(R.color.font_themeBlack))
				.build()
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.tv_cancel -> {
				dismiss()
				if (isMust) {
					SystemExitManager.exitSystem()
				}
			}
			R.id.tv_confirm -> {
				// The ImageView's selected state acts as the checkbox, and tapping either
				// iv_select or tv_protocol toggles it.
				if (!findViewById<ImageView>(R.id.iv_select).isSelected) {
					toast(curActivity, "需阅读并同意个人信息保护政策")
					return
				}
				Constant.isAgreePrivate2 = true
				// isAgreePrivate2 is set on every confirm, but the isAgreePrivate check means
				// initAgreePrivate runs only once, even if the dialog is confirmed again later.
				if (!Constant.isAgreePrivate) {
					Constant.isAgreePrivate = true
					_app.initAgreePrivate()
				}

				dismiss()
			}
			R.id.iv_select, R.id.tv_protocol -> {
				findViewById<ImageView>(R.id.iv_select).isSelected = !findViewById<ImageView>(R.id.iv_select).isSelected
			}
		}
	}
}
