/*
 * Shows the first account-cancellation screen. Cancel finishes the activity, and confirm opens
 * LogoffAccount2Activity with no extras, where the SMS check and the logoff request take place.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.widget.TextView
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.selsaza.kotlin.Intents

// 注销账号
class LogoffAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_cancel -> {
                finish()
            }
            com.syrazo.wyeth.R.id.tv_confirm -> {
                // The empty array means no extras are passed, because the next screen reads the
                // phone number from its own input.
                Intents.internalStartActivity(this, LogoffAccount2Activity::class.java, arrayOf())
            }
        }
    }
}
