/*
 * Opens the live detail screen by inflating activity_live_info. initView and initRequest have
 * empty bodies, so nothing else is set up.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity

class LiveDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_info)
        initView()
        initRequest()
    }

    private fun initRequest() {
    }

    private fun initView() {
    }


}
