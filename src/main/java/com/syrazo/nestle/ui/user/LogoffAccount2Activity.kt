/*
 * Runs the second step of account cancellation: the user asks for an SMS code for the typed phone
 * number, then submits the number and code after accepting a warning dialog. Three LoadData
 * requests are chained. codeData sends the SMS and starts a 60-second countdown that keeps the
 * get-code button disabled. checkData checks the code, and when it completes it fires loadData,
 * which calls the logoff API and then leaves through UserInfoManager.exit. The timer is built in
 * initView before any request exists and is cancelled in onDestroy.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView

// 注销账号
class LogoffAccount2Activity : BaseActivity() {

    /**
     * The logoff request. No click starts it directly; it is fired only from checkData's
     * completion callback.
     */
    lateinit var loadData: LoadData<Void>

    private lateinit var codeData: LoadData<Void>

    private lateinit var checkData: LoadData<Void>

    /**
     * Created in initView and started only when the SMS request completes.
     */
    lateinit var timer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff2)
        // initView must run first so that timer is assigned before codeData's listener can call
        // timer.start().
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The button stays disabled until the timer's onFinish enables it again, so no
                // second SMS can be requested during the countdown.
                findViewById<_TextView>(R.id.tv_getCode).isEnabled = false
                timer.start()
            }
        })
        checkData = LoadData(Api.CheckOffCode, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Logoff is sent with no parameters, and only after the code-check request
                // completes.
                loadData._refreshData()
            }
        })
        loadData = LoadData(Api.Logoff, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Shows the server's message first, then hands this activity to
                // UserInfoManager.exit.
                UserInfoManager.exit(this@LogoffAccount2Activity)
            }
        })
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_getCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        // Runs 60,000 ms in total and ticks every 1,000 ms. For example, with 42,300 ms left,
        // onTick shows 42, because the integer division truncates.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                findViewById<_TextView>(R.id.tv_getCode).isEnabled = true
                findViewById<_TextView>(R.id.tv_getCode).text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<_TextView>(R.id.tv_getCode).text = "${millisUntilFinished / 1000}s后重新获取"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_cancel -> {
                finish()
            }
            com.syrazo.wyeth.R.id.tv_getCode -> {
                // Only an empty string is rejected here, so any other text is sent exactly as
                // typed.
                val edit_phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (edit_phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // The scene value matches the one that checkData sends later.
                codeData._refreshData(
                    "phone" to edit_phone,
                    "scene" to "CANCELLATION"
                )
            }
            com.syrazo.wyeth.R.id.tv_confirm -> {
                val edit_phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (edit_phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val edit_code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (edit_code.isEmpty()) {
                    showToast("请输入手机验证码")
                    return
                }
                // The check runs only from the dialog's confirm callback. edit_phone and edit_code
                // are captured at click time, so edits made while the dialog is open are not sent.
                // The phone number goes out under the userName key.
                DialogUtils.showAlertDialog2(this, "注销账户表示您主动放弃权益，请仔细阅读放弃权益内容，确认是否注销账户", null, "确认注销") {
                    checkData._refreshData(
                        "userName" to edit_phone,
                        "scene" to "CANCELLATION",
                        "smsCode" to edit_code
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that onTick and onFinish no longer touch this activity's views
        // after it is destroyed.
        timer.cancel()
    }
}
