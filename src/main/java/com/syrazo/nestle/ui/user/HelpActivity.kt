/*
 * Shows the service phone number from UserInfoManager and handles two taps. The phone row opens a
 * call dialog, or a toast when no number is set. The service row opens the online service page
 * with the label passed as the page name.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.QiYu
import kotlinx.android.synthetic.main.activity_help.*

/**
 * 帮助中心: 拨打客服电话 (系统配置下发的 serviceTel), 在线客服 (七鱼)
 */
class HelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        initView()
    }

    private fun initView() {
        layout_phone.setOnClickListener(this)
        layout_service.setOnClickListener(this)
        // The value is shown as is, so a null or empty number leaves the row blank.
        tv_phone.text = UserInfoManager.serviceTel
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_phone -> {
                // The number is read again from the manager at tap time, not from tv_phone.
                val phone = UserInfoManager.serviceTel
                if (phone.isNullOrEmpty()) {
                    showToast("暂无客服电话")
                    return
                }
                DialogUtils.showCallPhone(this, phone)
            }
            R.id.layout_service -> {
                QiYu.openServiceActivityForPage(this, "帮助中心")
            }
        }
    }
}
