/*
 * Shows the current account name, role and app version, and logs out on request. Tapping tv_logout
 * opens a confirmation dialog. Only confirming sends Api.Logout through logoutData, and its
 * completion hands control to UserInfoManager.exit.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 个人设置: 当前账号、版本, 退出登录
 */
class SettingActivity : BaseActivity() {

    // Created in initRequest and fired only from the confirmation dialog's callback.
    private lateinit var logoutData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
        initRequest()
    }

    private fun initRequest() {
        logoutData = LoadData(Api.Logout, this)
        logoutData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // clears the session and restarts the app at the login screen
                UserInfoManager.exit(this@SettingActivity)
            }
        })
    }

    private fun initView() {
        tv_logout.setOnClickListener(this)
        tv_account.text = UserInfoManager.userName
        // The role label is derived only from isStoreMainAccount, so every other account shows the
        // second label.
        tv_role.text = if (UserInfoManager.isStoreMainAccount()) "门店主账号" else "店员账号"
        // Prefixes the installed version name with "V".
        tv_version.text = "V${_Systems.getAppVersionName(this)}"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_logout -> {
                // Nothing is sent if the dialog is dismissed.
                DialogUtils.showAlertDialog2(this, "确定退出登录？") {
                    logoutData._refreshData()
                }
            }
        }
    }
}
