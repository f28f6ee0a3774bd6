/*
 * Bottom dialog that takes a phone number, looks up the matching outbound user through
 * Api.OutboundUser, and on success opens ScanOutboundDetailActivity with a MemberInfo built from
 * the response. Lookup errors appear inline in tv_hint. The text watcher clears that hint as soon
 * as the input changes, so an old message never sits beside edited input.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.MemberInfo
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.store.ScanOutboundDetailActivity
import com.syrazo.nestle.widget.TTFEditText
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.toast

class ScanVerifyPhoneDialog(val curActivity: Activity) : BaseDialog(curActivity), View.OnClickListener {

	/**
	 * Created once in initRequest and reused for every confirm tap.
	 */
	private lateinit var checkData: LoadData<OutboundUserEntity>

	init {
		setContentView(R.layout.dialog_scan_phone)
		_setBackgroundColor(Color.TRANSPARENT)
		_setGravity(Gravity.BOTTOM)
		initView()
		initRequest()
	}

	private fun initRequest() {
		checkData = LoadData<OutboundUserEntity>(Api.OutboundUser, curActivity)
		checkData._setOnLoadingListener(object : SimpleProgressRequestListener<OutboundUserEntity>(curActivity) {
			override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundUserEntity>) {
				// The dialog is dismissed before the data is checked, so a completed response with
				// null data closes the dialog without opening anything.
				dismiss()
				result.data?.apply {
					// The MemberInfo arguments are passed by position, so their order must match
					// that class's constructor.
					Intents.internalStartActivity(curActivity, ScanOutboundDetailActivity::class.java, "extra_data" to MemberInfo(id, memberImage, nickName, phone, shopId, shopName))
				}
			}

			override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<OutboundUserEntity>?, flag: Boolean, message: String?) {
				// super runs first so the default error handling still happens; the message is
				// then copied into tv_hint, and a null message leaves the hint blank.
				super.onLoadError(api, request, result, flag, message)
				findViewById<TextView>(R.id.tv_hint).text = message
			}

		})
	}

	private fun initView() {
		findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
		findViewById<TTFEditText>(R.id.edit_phone).addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {

			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				// The check skips resetting the hint on each keystroke when it is already empty.
				if (findViewById<TextView>(R.id.tv_hint).text.isNotEmpty()) {
					findViewById<TextView>(R.id.tv_hint).text = ""
				}
			}

		})
		Utils.checkSubmit(findViewById<TextView>(R.id.tv_confirm), findViewById<TTFEditText>(R.id.edit_phone))
		Utils.phoneNumFormat(findViewById<TTFEditText>(R.id.edit_phone))
	}

	/**
	 * The view is nullable here, and a null view matches no branch, so nothing happens.
	 */
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.iv_close, R.id.tv_cancel -> {
				dismiss()
			}
			R.id.tv_confirm -> {
				// All spaces are stripped before sending, so input such as "123 4567" is sent as
				// "1234567".
				val value = findViewById<TTFEditText>(R.id.edit_phone).text.toString().replace(" ", "")
				if (value.isEmpty()) {
					toast(curActivity, "请输入手机号")
					return
				}
				checkData._refreshData("phone" to value)
			}
		}
	}
}
