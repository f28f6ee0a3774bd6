/*
 * Transfers the user's points to a chosen account. The recipient is picked in
 * IntegralAccountActivity, stored in user and shown in tv_account. The confirm tap checks the
 * amount and the recipient, then sends a request whose parameters depend on whether the recipient
 * is a store. On completion, the screen shows the server message, returns RESULT_OK and closes.
 */
package com.syrazo.nestle.ui.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.IntegralAccountEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_integral_transfer.*

/**
 * 积分转赠
 */
class IntegralTransferActivity : BaseActivity() {
    // Void result: only the message of the response is used.
    private lateinit var loadData: LoadData<Void>
    // Stays null until the account picker returns a selection, and confirm refuses to send while
    // it is null.
    private var user: IntegralAccountEntity.Item? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_transfer)
        initView()
        initRequest()
    }

    // Only registers the listener. No request is sent until confirm passes its checks.
    private fun initRequest() {
        loadData = LoadData(Api.IntegralMove, this)
        // RESULT_OK is set only on completion, so the caller can tell that a transfer went
        // through.
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        tv_account.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        tv_name.text = UserInfoManager.getUserName()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_account -> {
                // Request code 22 is matched again in onActivityResult.
                Intents.internalStartActivityForResult(this, IntegralAccountActivity::class.java, 22)
            }
            R.id.tv_confirm -> {
                val value = edit_value.text.toString()
                // isBlank rejects empty and whitespace-only input. Any other text is sent as
                // typed, without being parsed as a number.
                if (value.isBlank()) {
                    showToast("转赠的积分不能为空")
                    return
                }
                if (user == null) {
                    showToast("请选择需要转入的账号")
                    return
                }
                // isStore == true sends type "1" with shop name and shopId. false or null sends
                // type "2" with realName and empoyeeId.
                if (user?.isStore == true) {
                    loadData._refreshData("allotUserType" to "1", "allotUserNme" to user?.shopName, "allotUserId" to user?.shopId, "changeScore" to value)
                } else {
                    loadData._refreshData("allotUserType" to "2", "allotUserNme" to user?.realName, "allotUserId" to user?.empoyeeId, "changeScore" to value)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: a cancelled picker leaves user and the label as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            user = data?.getSerializableExtra("extra_data") as IntegralAccountEntity.Item
            if (this.user?.isStore == true) {
                // The label is written as [id]name, so shopId 100 with shopName A shows "[100]A".
                tv_account.text = "[${user?.shopId}]${user?.shopName}"
            } else {
                tv_account.text = "[${user?.empoyeeId}]${user?.realName}"
            }
        }
    }
}
