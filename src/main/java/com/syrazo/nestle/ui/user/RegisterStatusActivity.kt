/*
 * Shows the screen that follows a successful registration submit and waits for the confirm button.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity

/**
 * 注册申请 提交成功
 */
class RegisterStatusActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_status)

        initView()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // The activity itself handles clicks, so onClick below receives the confirm tap.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.getId()) {
            com.syrazo.wyeth.R.id.tv_confirm -> {
                // Reports RESULT_OK to the caller before closing.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
