/*
 * Shows the outcome returned by the questionnaire submission. It reads the result entity from the
 * "extra_data" extra, shows its code as the score and its message as the result, and the confirm
 * button closes the screen with RESULT_OK.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.selsaza.core.utils._Activitys

import kotlinx.android.synthetic.main.activity_store_help_result.*

class StoreHelpResultActivity : BaseActivity() {
    private lateinit var data: StoreHelpResultEntity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_store_help_result)
        // Requires the extra set by StoreHelpDetailActivity. If the extra is absent, the cast of
        // null to the non-null type throws.
        data = intent?.getSerializableExtra("extra_data") as StoreHelpResultEntity
        initView()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this@StoreHelpResultActivity)
        tv_score.text = data.code
        tv_result.text = data.message
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
