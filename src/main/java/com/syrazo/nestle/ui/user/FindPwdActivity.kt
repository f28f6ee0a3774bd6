/*
 * Lets a user reset the login password with a phone number and an SMS code. onCreate sets up the
 * views and the countdown before the two LoadData requests. Tapping tv_getCode checks the phone
 * and sends the SMS request, and its completion starts the 60-second countdown. Tapping tv_confirm
 * checks every field in order, sends the reset request, and on completion the screen closes. The
 * get-code button's enabled state is shared by the phone watcher, the send callback and the timer.
 * Its label text doubles as the flag that no countdown is running.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.widget.PasswordFilter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import kotlinx.android.synthetic.main.activity_find_pwd.*

/**
 * 忘记密码: 手机号 + 短信验证码 重置登录密码
 */
class FindPwdActivity : BaseActivity() {

    // Sends Api.SendSms with the phone and scene "RESET_PWD". It is created in initRequest and
    // fired only by the tv_getCode branch of onClick.
    private lateinit var codeData: LoadData<Void>
    // Sends Api.ResetPwd. It is fired only after every check in the tv_confirm branch passes.
    private lateinit var resetData: LoadData<Void>
    // Assigned in initView, started by the send-code callback, and cancelled in onDestroy.
    lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        // initView first: it creates the timer that the send-code callback starts
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        // On completion the server's message is toasted whatever it says, then the countdown
        // starts.
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // stays disabled until the countdown ends
                tv_getCode.isEnabled = false
                timer.start()
            }
        })
        resetData = LoadData(Api.ResetPwd, this)
        resetData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // back to login, to log in with the new password
                finish()
            }
        })
    }

    private fun initView() {
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // 60 s, ticking every second
        timer = object : CountDownTimer(60000L, 1000L) {
            // Re-enables the button even if the phone field no longer holds 11 characters. The
            // label is reset to the exact string that onTextChanged compares against, so the two
            // must stay identical.
            override fun onFinish() {
                tv_getCode.isEnabled = true
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59400 ms left shows 59.
                tv_getCode.text = "${millisUntilFinished / 1000}s后重新获取"
            }
        }
        Utils.checkSubmit(tv_confirm, edit_phone, edit_code, edit_pwd, edit_pwd2)
        // the eye icons show or hide the passwords
        Utils.checkEditCleanEye(edit_pwd, null, iv_show)
        Utils.checkEditCleanEye(edit_pwd2, null, iv_show2)
        // Assigning the array replaces any filters the layout set on these fields.
        edit_pwd.filters = arrayOf(PasswordFilter())
        edit_pwd2.filters = arrayOf(PasswordFilter())
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Only the length is checked here, and the number's format is checked on click.
            // Example: 10 characters leave the button disabled, and 11 characters with a countdown
            // label still showing also leave it disabled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // a full 11-digit number enables the button, unless a countdown is running
                tv_getCode.isEnabled = s?.length == 11 && tv_getCode.text.toString() == "获取验证码"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    // Each branch checks its inputs in order. The first failure toasts a message and returns, so
    // no request is sent.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // The empty check comes first so an empty field gets its own message instead of
                // the format message.
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("手机号有误，请重新输入")
                    return
                }
                codeData._refreshData(
                    "phone" to phone,
                    "scene" to "RESET_PWD"
                )
            }
            R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("手机号有误，请重新输入")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                val password = edit_pwd.text.toString()
                // isBlank treats a whitespace-only entry as missing.
                if (password.isBlank()) {
                    showToast("请输入新密码")
                    return
                }
                if (!Utils.checkPwd(password)) {
                    showToast("密码至少10个字符，必须包含大、小写字母和数字")
                    return
                }
                // This runs only after checkPwd passes, so a mismatch is reported only for a
                // password that is otherwise acceptable.
                if (password != edit_pwd2.text.toString()) {
                    showToast("输入的两次密码不一致")
                    return
                }
                // The phone is sent as userName. confirmPassword gets the same value because the
                // two fields were just checked to match.
                resetData._refreshData(
                    "userName" to phone,
                    "scene" to "RESET_PWD",
                    "smsCode" to code,
                    "password" to password,
                    "confirmPassword" to password
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // no ticks on a destroyed screen
        timer.cancel()
    }
}
