/*
 * Shows a success screen whose single button sets RESULT_OK and closes it, so a screen that
 * started it for a result learns that the flow ended. The layout is inflated before the listener
 * is attached.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import kotlinx.android.synthetic.main.activity_invoice_success.*

class InvoiceSuccessActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_success)
        initView()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_confirm -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

}
