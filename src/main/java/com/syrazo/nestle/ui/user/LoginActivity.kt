/*
 * Runs the login screen: it takes an account and password, checks that the agreement box is
 * ticked, and sends the login request through a LoadData loader built in initRequest. On success,
 * the listener stores the user name, the password (only if remembering is on) and the returned
 * user in UserInfoManager. It then routes the user by account type and status. onCreate builds the
 * views before the loader, and all clicks go through the single onClick, which reads the field
 * contents at click time. When Constant.hasCheckVersion is false, a separate version check runs
 * once per creation and may show an update dialog.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.MultiManager
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle._app
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.main.temp.TempMainActivity
import com.syrazo.nestle.widget.dialog.PrivateProtocolDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Span
import com.selsaza.core.widget.view._ImageView
import com.selsaza.kotlin.Intents

class LoginActivity : BaseActivity() {

    /**
     * Assigned only in initRequest. onClick uses it for tv_login, and clicks can only arrive after
     * onCreate has run both initView and initRequest, so the lateinit is set by then.
     */
    private lateinit var loginData: LoadData<LoginEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initFullScreen()
        initView()
        initRequest()
    }

    private fun initRequest() {
        loginData = LoadData(Api.Login, this)
        loginData._setOnLoadingListener(object : SimpleProgressRequestListener<LoginEntity>(this) {
            // Reads the account field when the response arrives, not when it was submitted, so
            // text edited during the request is what gets stored.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
                UserInfoManager.userName = findViewById<EditText>(R.id.edit_account).text.toString()
                // tv_save's selected state decides whether the password is kept. If it is off, an
                // empty string is stored, so initView fills an empty password field next time.
                if (findViewById<TextView>(R.id.tv_save).isSelected) {
                    UserInfoManager.password = findViewById<EditText>(R.id.edit_pwd).text.toString().toString()
                } else {
                    UserInfoManager.password = ""
                }
                UserInfoManager.user = result.data
                // Accounts that are not store main accounts go straight to MainActivity, and this
                // screen is finished so Back does not return to it.
                if (!UserInfoManager.isStoreMainAccount) {
                    Intents.internalStartActivity(this@LoginActivity, MainActivity::class.java)
                    finish()
                } else {
                    // store main accounts are routed by their account status
                    when (result.data.status ?: "") {
                        "1" -> {
                            Intents.internalStartActivity(this@LoginActivity, MainActivity::class.java)
                            finish()
                        }
                        "0" -> {
                            showToast("账户已禁用，请联系管理员")
                        }
                        else -> {
                            Intents.internalStartActivity(this@LoginActivity, RegisterActivity::class.java)
                        }
                    }
                }
            }

            // The base handling runs first, then the message goes into tv_hint. A null message
            // leaves the hint empty, because TextView shows null as empty text.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>?, isCache: Boolean, message: String?) {
                super.onLoadError(api, request, result, isCache, message)
                findViewById<TextView>(R.id.tv_hint).text = message
            }
        })
        // check for an app update once
        if (!Constant.hasCheckVersion) {
            val data = LoadData<VersionEntity>(Api.CheckVersion, this)
            data._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                    // The returned VersionEntity is handed straight to DialogUtils, which decides
                    // what to show.
                    DialogUtils.showAppUpdate(this@LoginActivity, result.data)
                }

            })
            data._refreshData()
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visitor).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_findPwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        // Starts selected, so the password is remembered by default until the user toggles
        // tv_save.
        findViewById<TextView>(R.id.tv_save).isSelected=true
        // Builds a single text with three clickable spans. Each span opens WebActivity in article
        // mode with its own title and EXTRA-ID (1, 2 and 16).
        findViewById<TextView>(R.id.tv_protocol).text = _Span.newSpan("勾选此处即表示您同意")
                .append("《平台服务协议》").setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(findViewById(R.id.tv_protocol)) {
                    Intents.internalStartActivity(this@LoginActivity, WebActivity::class.java, "extra_mode" to "article", Intent.EXTRA_TITLE to "平台服务协议", "EXTRA-ID" to "1")
                }
                .append("、").append("《个人信息保护政策》").setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(findViewById(R.id.tv_protocol)) {
                    Intents.internalStartActivity(this@LoginActivity, WebActivity::class.java, "extra_mode" to "article", Intent.EXTRA_TITLE to "个人信息保护政策", "EXTRA-ID" to "2")
                }
                .append("和").append("《客户信息保护承诺书》").setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(findViewById(R.id.tv_protocol)) {
                    Intents.internalStartActivity(this@LoginActivity, WebActivity::class.java, "extra_mode" to "article", Intent.EXTRA_TITLE to "客户信息保护承诺书", "EXTRA-ID" to "16")
                }.build()
        Utils.checkSubmit(findViewById(R.id.tv_login), findViewById(R.id.edit_account), findViewById(R.id.edit_pwd))
        MultiManager.initLoginAccountAndPwd(this, findViewById(R.id.edit_account), findViewById(R.id.edit_pwd))
        // Runs after the MultiManager call, so the stored name and password replace any text that
        // call put in the fields.
        findViewById<EditText>(R.id.edit_account).setText(UserInfoManager.userName)
        findViewById<EditText>(R.id.edit_pwd).setText(UserInfoManager.password)
        Utils.checkEditCleanEye(findViewById(R.id.edit_pwd), null, findViewById<_ImageView>(R.id.iv_show))
        // clear the error hint as soon as the password is edited
        findViewById<EditText>(R.id.edit_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Clears the hint only when it holds text, which avoids a redundant setText on every
            // keystroke. Only password edits clear it; account edits do not.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!findViewById<TextView>(R.id.tv_hint).text.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_hint).text = ""
                }
            }
        })
        // Shown on every creation while the privacy flag is false. Tapping login or register with
        // the box ticked also sets that flag.
        if (!Constant.isAgreePrivate) PrivateProtocolDialog(this, false).show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // iv_check's selected state is the agreement flag that login, visitor and register
            // each check before acting.
            R.id.iv_check -> {
                findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            }
            R.id.tv_findPwd -> {
                Intents.internalStartActivity(this, FindPwdActivity::class.java)
            }
            R.id.tv_login -> {
                // The checks run in order: account, password, agreement. isBlank rejects
                // whitespace-only input, but the values sent below are untrimmed.
                if (findViewById<EditText>(R.id.edit_account).text.toString().isBlank()) {
                    showToast("请输入账号或手机号")
                    return
                }
                if (findViewById<EditText>(R.id.edit_pwd).text.toString().isBlank()) {
                    showToast("请输入密码")
                    return
                }
                if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                    showToast("需同意相关协议")
                    return
                }
                // Only the first agreed login or register flips the flag and calls
                // initAgreePrivate; after that this block is skipped.
                if (!Constant.isAgreePrivate) {
                    Constant.isAgreePrivate = true
                    this._app.initAgreePrivate()
                }
                // Sends the current field texts under the keys userName and password. The result
                // arrives in the __onComplete or onLoadError listener above.
                loginData._refreshData("userName" to findViewById<EditText>(R.id.edit_account).text.toString(),
                        "password" to findViewById<EditText>(R.id.edit_pwd).text.toString())
            }
            R.id.tv_save -> {
                findViewById<TextView>(R.id.tv_save).isSelected = !findViewById<TextView>(R.id.tv_save).isSelected
            }
            R.id.tv_visitor -> {
                // Visitor mode needs the agreement tick but, unlike login and register, leaves
                // Constant.isAgreePrivate unchanged.
                if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                    showToast("需同意相关协议")
                    return
                }
                Intents.internalStartActivity(this, TempMainActivity::class.java)
            }
            R.id.tv_register -> {
                if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                    showToast("需同意相关协议")
                    return
                }
                if (!Constant.isAgreePrivate) {
                    Constant.isAgreePrivate = true
                    this._app.initAgreePrivate()
                }
                // Started for result with request code 33. onActivityResult only delegates to
                // super, so the returned result is not read here.
                Intents.internalStartActivityForResult(this, RegisterPwdActivity::class.java, 33)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Lets the helper hide the soft keyboard for this touch, then dispatches normally, so the
        // touch reaches views unchanged.
        _Activitys.__dispatchTouchEventHideSoftInput(this, ev)
        return super.dispatchTouchEvent(ev)
    }
}
