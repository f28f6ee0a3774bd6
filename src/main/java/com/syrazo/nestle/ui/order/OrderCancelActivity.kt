/*
 * Cancels one order. The order code comes in as the "extra_code" intent extra, and the user picks
 * a reason from a radio group. The submit view sends the code and the reason to
 * Api.AppOrderCancel. When the request completes, the server message is shown as a toast, an
 * order-change event is posted on the default EventBus, RESULT_OK is returned to the caller and
 * the screen closes.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import org.greenrobot.eventbus.EventBus

class OrderCancelActivity : BaseActivity() {

    private lateinit var orderCode: String
    private lateinit var submitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.initFullScreen()
        setContentView(R.layout.activity_cancel)
        // The !! throws when the extra is missing, so every caller must pass the order code.
        orderCode = intent?.getStringExtra("extra_code")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        // submitData is lateinit and read in onClick, so it must be built here in onCreate before
        // any click can arrive.
        submitData = LoadData(Api.AppOrderCancel, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                EventBus.getDefault().post(Constant.NOTIFY_CHANGE_ORDER_KEYWORD)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // Any change of the checked button enables the submit view, so submitting is tied to
        // choosing a reason.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { _, _ -> findViewById<TextView>(R.id.tv_submit).isEnabled = true }
    }

    override fun onClick(v: View) { when (v.id) {
        com.syrazo.wyeth.R.id.tv_submit -> {
            // checkedRadioButtonId is -1 when nothing is checked, and this lookup needs a checked
            // button. The reason sent is that button's label text.
            val item = findViewById<RadioGroup>(R.id.radio).findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId)
            submitData._refreshData("orderCode" to orderCode, "cancelReason" to item.text.toString())
        }
        else -> {}
    } }
}
