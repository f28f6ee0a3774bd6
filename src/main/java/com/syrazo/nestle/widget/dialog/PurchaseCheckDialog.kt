/*
 * Bottom-anchored dialog that lets the user pick a goods item in a nested SelectGoodsDialog, enter
 * an inventory value, and submit both to the PurchaseCheck endpoint. The picked item arrives
 * through the nested dialog's callback and is held in goods until showDialog resets it. When the
 * request completes, the dialog calls its own callback listener with 0 and an empty string, then
 * dismisses.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.PurchaseGoodsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.toast

class PurchaseCheckDialog(private val curActivity: Activity) : BaseDialog(curActivity), View.OnClickListener {

	/**
	 * Null means nothing is picked yet, and confirm refuses to submit while it stays null.
	 */
	private var goods: PurchaseGoodsEntity? = null
	private lateinit var loadData: LoadData<Void>
	private lateinit var goodsDialog: SelectGoodsDialog

	init {
		setContentView(R.layout.dialog_purchase_check)
		initView()
		initRequest()
	}

	private fun initRequest() {
		loadData = LoadData<Void>(Api.PurchaseCheck, curActivity)
		loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {
			override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
				_callBackListener?.callBack(0, "")
				dismiss()
			}
		})

	}

	private fun initView() {
		findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_goods).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
		_setBackgroundColor(Color.TRANSPARENT)
		setGravity(Gravity.BOTTOM, 0.8f)
		// The nested dialog is created once here and reused on every tap of tv_goods.
		goodsDialog = SelectGoodsDialog(curActivity, false)
		// The state argument is ignored, and data is cast to PurchaseGoodsEntity before its
		// skuName is shown.
		goodsDialog._setOnCallBackListener { state, data ->
			goods = data as PurchaseGoodsEntity
			findViewById<TextView>(R.id.tv_goods).text = goods?.skuName
		}
	}

	/**
	 * Callers should open the dialog through this method rather than show(), so that the previous
	 * selection and input are cleared first.
	 */
	fun showDialog() {
		reset()
		show()
	}

	private fun reset() {
		goods = null
		// goods was just set to null, so this sets the label text to null and clears it.
		findViewById<TextView>(R.id.tv_goods).text = goods?.skuName
		findViewById<EditText>(R.id.edit_value).setText("")
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.iv_close -> {
				dismiss()
			}
			R.id.tv_confirm -> {
				if (goods == null) {
					toast(curActivity, "请选择商品")
					return
				}
				val s = findViewById<EditText>(R.id.edit_value).text.toString()
				if (s.isEmpty()) {
					toast(curActivity, "请输入校正库存")
					return
				}
				// Inventory is sent exactly as typed; the only check before this call is that it
				// is not empty.
				loadData._refreshData("inventory" to s, "skuId" to goods?.skuId, "skuName" to goods?.skuName)
			}
			R.id.tv_goods -> {
				goodsDialog.showDialog()
			}
		}
	}

}
