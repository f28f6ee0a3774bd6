/*
 * Confirms a completed points exchange and offers two ways on: tv_history opens
 * IntegralInfoActivity and closes this screen with RESULT_OK, while tv_goShop opens the mall and
 * leaves this screen open.
 */
package com.syrazo.nestle.ui.integral

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.selsaza.kotlin.startActivity
import kotlinx.android.synthetic.main.activity_integral_exchange_success.*

class IntegralExchangeSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_exchange_success)
        initView()
    }

    private fun initView() {
        tv_history.setOnClickListener(this)
        tv_goShop.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_history -> {
                // Passes extra_index 1; RESULT_OK is set before finish so that the activity that
                // started this one receives it.
                startActivity<IntegralInfoActivity>("extra_index" to 1)
                setResult(Activity.RESULT_OK)
                finish()
            }
            R.id.tv_goShop -> {
                // No result is set and finish is not called, so going back returns to this screen.
                startActivity<IntegralMallActivity>()
            }
        }
    }
}
