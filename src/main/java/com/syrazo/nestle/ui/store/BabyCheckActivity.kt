/*
 * Collects a baby's sex, birthday and height on one screen, then submits them through a LoadData
 * bound to Api.BabyCheckHeight. onCreate wires the click listeners first and then builds the
 * request, and onClick checks all three values before calling _refreshData. Sex is held only in
 * the selected state of the two sex views, while birthday and height live in nullable fields that
 * dialog callbacks fill. When the request completes, the listener opens BabyCheckResultActivity
 * with result.data under "extra_data", sets RESULT_OK and finishes, so the caller gets success
 * only after a completed request.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.internalStartActivity

class BabyCheckActivity : BaseActivity() {

    /**
     * Stays null until the date dialog callback runs. Year, month and day are joined exactly as
     * the callback passes them, with no zero padding, e.g. 2020, 3, 7 gives 2020-3-7.
     */
    private var birthday: String? = null
    private var height: String? = null
    /**
     * Assigned in initRequest. The confirm branch of onClick calls _refreshData on it, so it must
     * be set before the user can submit.
     */
    private lateinit var submitData: LoadData<StoreHelpResultEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_check)

        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.BabyCheckHeight, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<StoreHelpResultEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreHelpResultEntity>) {
                // The result screen reads this same key with getSerializableExtra and casts it to
                // StoreHelpResultEntity.
                internalStartActivity(this@BabyCheckActivity, BabyCheckResultActivity::class.java, arrayOf("extra_data" to result.data))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_boy).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_girl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_height).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // Boy is preselected, and each sex tap clears the other view, so one of the two is
        // selected when confirm runs.
        findViewById<_TextView>(R.id.tv_boy).isSelected = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_help -> {
                DialogUtils.showCheckHeight(this)
            }
            R.id.tv_boy -> {
                findViewById<_TextView>(R.id.tv_boy).isSelected = true
                findViewById<_TextView>(R.id.tv_girl).isSelected = false
            }
            R.id.tv_girl -> {
                findViewById<_TextView>(R.id.tv_boy).isSelected = false
                findViewById<_TextView>(R.id.tv_girl).isSelected = true
            }
            R.id.tv_birthday -> {
                DialogUtils.showSelectDay(this, "宝宝生日") { year, month, dayOfMonth ->
                    birthday = "$year-$month-$dayOfMonth"
                    findViewById<TextView>(R.id.tv_birthday).text = "$year-$month-$dayOfMonth"
                }
            }
            R.id.tv_height -> {
                DialogUtils.showInputHeight(this) {
                    height = it
                    // The view shows the value with a cm suffix, but the field keeps the bare
                    // string that goes into the request.
                    findViewById<TextView>(R.id.tv_height).text = "${height}cm"
                }
            }
            R.id.tv_confirm -> {
                val sex = if (findViewById<_TextView>(R.id.tv_boy).isSelected) {
                    "1"
                } else if (findViewById<_TextView>(R.id.tv_girl).isSelected) {
                    "0"
                } else {
                    // With the preselection and the toggles above, one view is normally selected
                    // by this point, so this toast is a guard.
                    showToast("请选择性别")
                    return
                }

                if (birthday.isNullOrEmpty()) {
                    showToast("请选择宝宝出生日期")
                    return
                }

                if (height.isNullOrEmpty()) {
                    showToast("请输入宝宝身高")
                    return
                }

                // Sends sex as "1" for boy or "0" for girl. Birthday and height are the raw
                // strings from the dialogs, and height has no cm suffix.
                submitData._refreshData("birthDate" to birthday, "height" to height, "sex" to sex)
            }
        }
    }
}
