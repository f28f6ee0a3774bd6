/*
 * Shows the outcome of the baby height check from the StoreHelpResultEntity passed under
 * "extra_data": a number in tv_height and the message in tv_result. Confirm sets RESULT_OK and
 * finishes.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Doubles
import java.text.DecimalFormat

class BabyCheckResultActivity : BaseActivity() {

    private lateinit var data: StoreHelpResultEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_baby_check_result)
        // The cast throws if the extra is missing or is of another type, so this screen must be
        // started with that extra.
        data = intent?.getSerializableExtra("extra_data") as StoreHelpResultEntity
        initView()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)

        // A non-blank value is shown with one decimal place, e.g. "72.46" becomes 72.5. A blank or
        // null value gives empty text.
        findViewById<TextView>(R.id.tv_height).text = if (data.data.isNullOrBlank()) "" else DecimalFormat("0.0").format(_Doubles.toDouble(data.data))

        findViewById<TextView>(R.id.tv_result).text = data.message
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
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
