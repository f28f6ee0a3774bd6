/*
 * A bottom-sheet dialog for paying with a bound quick-pay bank card, driven by three requests
 * created in initRequest. showDialog only reloads the card list; the list request's completion
 * restores or picks a selection and then shows the dialog. Get-code asks for an SMS for the chosen
 * card and order, and its completion starts the countdown. Confirm sends the typed code, and the
 * check's completion reports the chosen card through the dialog callback with type 1, then closes
 * the dialog.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.QuickBankListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.hideMiddleText
import com.syrazo.nestle.ui.order.QuickPaymentAccountActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.toast

/**
 * 快捷支付弹框: 选一张已绑定的快捷支付银行卡, 发短信验证码到卡的预留手机号, 验证通过后回调 (1, 选中的卡)
 */
class QuickPaymentDialog(private val curActivity: Activity, private val orderCode: String?) : BaseDialog(curActivity), View.OnClickListener {
    private lateinit var loadData: LoadData<List<QuickBankListEntity>>
    private lateinit var codeData: LoadData<Void>
    private lateinit var checkData: LoadData<Void>
    /**
     * Built with this dialog as its argument, before init runs, so it exists when initView
     * attaches it.
     */
    private val adapter = QuickPaymentBankAdapter(this)
    /**
     * Assigned in init once the layout holds the get-code view, which the timer receives.
     */
    private val timer: SmsCountDownTimer

    // 选中的银行卡, QuickPaymentBankAdapter 点击时改它
    var selectItem: QuickBankListEntity? = null
        set(value) {
            field = value
            // The initializer writes the field directly, so this findViewById only runs on later
            // assignments, after setContentView. Setting null empties the hint.
            findViewById<TextView>(R.id.tv_hint).text = if (value == null) "" else "验证码将发送至银行预留手机号 ${value.mobile.hideMiddleText()}"
        }

    init {
        setContentView(R.layout.dialog_quick_payment)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        // Must follow setContentView, because the timer takes a view from the inflated layout.
        timer = SmsCountDownTimer(findViewById(R.id.tv_getCode))
        initView()
        // After this, the three request objects used by onClick and showDialog exist.
        initRequest()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_manage).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_getCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initRequest() {
        loadData = LoadData(Api.QuickBankList, curActivity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<QuickBankListEntity>>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<QuickBankListEntity>>) {
                val list = result.data ?: listOf()
                adapter._setItemToUpdate(list.toMutableList())
                // 保留上次选的卡, 没有时选默认卡, 再没有选第一张
                selectItem = list.firstOrNull { it.id == selectItem?.id } ?: list.firstOrNull { it.isDefault == "1" } ?: list.firstOrNull()
                if (list.isEmpty()) toast(curActivity, "请先添加快捷支付银行卡")
                // The dialog appears even for an empty list, just after the add-a-card toast.
                this@QuickPaymentDialog.show()
            }
        })
        codeData = LoadData(Api.QuickSendSms, curActivity)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                toast(curActivity, "验证码已发送")
                // The countdown starts only when the send request completes, not on tap.
                timer.start()
            }
        })
        checkData = LoadData(Api.QuickSmsCheck, curActivity)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Reports the card that is selected when the check completes.
                _callBackListener?.callBack(1, selectItem)
                dismiss()
            }
        })
    }

    /**
     * 显示弹框, 每次都重新读银行卡列表 (从管理页回来后可能有变化)
     */
    fun showDialog() {
        loadData._refreshData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_manage -> {
                // Closes before opening the account screen; nothing here reopens the dialog
                // afterwards.
                dismiss()
                Intents.internalStartActivity(curActivity, QuickPaymentAccountActivity::class.java)
            }
            R.id.tv_getCode -> {
                val item = selectItem
                if (item == null) {
                    toast(curActivity, "请选择银行卡")
                    return
                }
                // Sends the order code, card id and card mobile; orderCode is whatever the
                // constructor received, null included.
                codeData._refreshData("orderCode" to orderCode, "id" to item.id, "mobile" to item.mobile)
            }
            R.id.tv_confirm -> {
                val item = selectItem
                if (item == null) {
                    toast(curActivity, "请选择银行卡")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                // Only an empty code is rejected here; any other text goes to the check request.
                if (code.isEmpty()) {
                    toast(curActivity, "请输入验证码")
                    return
                }
                checkData._refreshData("orderCode" to orderCode, "id" to item.id, "smsCode" to code)
            }
        }
    }
}
