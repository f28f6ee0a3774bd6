/*
 * Shows a dialog for writing off a gift by its redeem code and recording how it is delivered, then
 * submits the result to the server. One of three setData overloads fills the dialog and picks the
 * delivery mode. The mode is either two tabs, where the left tab opens the logistics fields, or a
 * single pickup tab with those fields hidden. Tapping the company name fetches the logistics
 * companies and opens a picker. Confirm checks the logistics fields only while they are visible,
 * then sends the request. On completion it dismisses the dialog and reports back through the
 * callback listener.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.entity.LogisticsCompanyEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.toast

class GiftWriteDialog(private val curActivity: Activity) : BaseDialog(curActivity), View.OnClickListener {

    /**
     * Sends the write-off request; its completion handler closes the dialog and notifies the
     * owner.
     */
    private lateinit var saveData: LoadData<String>
    /**
     * Fetches the logistics company list each time the company field is tapped, then opens a
     * picker with it.
     */
    private lateinit var nameData: LoadData<List<LogisticsCompanyEntity>>
    /**
     * Record id, set by each setData overload and sent as the "id" parameter on confirm.
     */
    private var id: String? = null
    /**
     * Company chosen in the picker; every setData call clears it so a choice for an earlier record
     * is not reused.
     */
    private var company: LogisticsCompanyEntity? = null

    /**
     * initView runs first so the click listeners exist before a setData call's performClick needs
     * them. initRequest runs before construction ends, so both lateinit loaders are ready before
     * any click can use them.
     */
    init {
        setContentView(R.layout.dialog_gift_write)
        _setBackgroundColor(Color.TRANSPARENT)
        initView()
        initRequest()
    }

    private fun initRequest() {
        saveData = LoadData(Api.GiftGetType, curActivity)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<String>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
                // Shows a toast only when the server message is non-null and non-empty.
                result.message?.takeUnless { it.isEmpty() }?.let { curActivity.toast(result.message) }
                dismiss()
                // Code 1 with an empty payload tells the owner the write-off finished, so it can
                // refresh.
                _callBackListener?.callBack(1, "")
            }
        })
        nameData = LoadData(Api.LogisticsCompany, curActivity)
        nameData._setOnLoadingListener(object : SimpleProgressRequestListener<List<LogisticsCompanyEntity>>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsCompanyEntity>>) {
                // Whatever the user picks is stored in company and shown in the field, which lets
                // the confirm check pass.
                DialogUtils.selectItem(
                    curActivity,
                    "物流公司",
                    result.data, null
                ) {
                    company = it
                    findViewById<TextView>(R.id.tv_companyName).text = it.name
                }
            }
        })
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_left).apply {
            setOnClickListener(this@GiftWriteDialog)
        }
        findViewById<_TextView>(R.id.tv_right).apply {
            setOnClickListener(this@GiftWriteDialog)
        }
        findViewById<TextView>(R.id.tv_companyName).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        setCancelable(false)
    }

    /**
     * This overload shows layout_1 to layout_3, which the other two overloads hide. A type other
     * than "1" or "2" matches neither branch and keeps the tab and logistics state left by the
     * previous call.
     */
    fun setData(id: String, code: String, type: String) {
        this.id = id
        findViewById<TextView>(R.id.tv_code).text = code
        findViewById<_LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.layout_2).visibility = View.VISIBLE
        findViewById<View>(R.id.layout_3).visibility = View.VISIBLE
        if (type == "1") {
            // performClick goes through onClick, which selects the left tab and shows the
            // logistics fields. That visibility later decides whether confirm requires a company
            // and tracking number.
            findViewById<_TextView>(R.id.tv_left).performClick()
            findViewById<_TextView>(R.id.tv_left).text = "物流发货"
            findViewById<_TextView>(R.id.tv_left).visibility = View.VISIBLE
            findViewById<_TextView>(R.id.tv_right).text = "自行发货"
            findViewById<_TextView>(R.id.tv_right).visibility = View.VISIBLE
        } else if (type == "2") {
            findViewById<_TextView>(R.id.tv_right).text = "会员提货"
            findViewById<_TextView>(R.id.tv_right).isSelected = true
            findViewById<_TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<_TextView>(R.id.tv_left).visibility = View.GONE
            // With the logistics fields hidden, confirm skips validation and sends null express
            // values.
            findViewById<LinearLayout>(R.id.layout_logistics).visibility = View.GONE
        }
        company = null
        findViewById<TextView>(R.id.tv_companyName).text = ""
        findViewById<EditText>(R.id.edit_code).setText("")
    }

    /**
     * A null entity gives a null id and an empty delivery type, which matches no branch.
     */
    fun setData(data: GiftWriteInfoEntity?) {
        this.id = data?.id
        findViewById<TextView>(R.id.tv_code).text = data?.redeemCode
        findViewById<_LinearLayout>(R.id.layout_1).visibility = View.GONE
        findViewById<ImageView>(R.id.layout_2).visibility = View.GONE
        findViewById<View>(R.id.layout_3).visibility = View.GONE
        // Only "1" (logistics or self delivery) and "2" (member pickup) change the tabs.
        when ((data?.deliveryType ?: "")) {
            "1" -> {
                findViewById<_TextView>(R.id.tv_left).performClick()
                findViewById<_TextView>(R.id.tv_left).text = "物流发货"
                findViewById<_TextView>(R.id.tv_left).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_right).text = "自行发货"
                findViewById<_TextView>(R.id.tv_right).visibility = View.VISIBLE
            }
            "2" -> {
                findViewById<_TextView>(R.id.tv_right).text = "会员提货"
                findViewById<_TextView>(R.id.tv_right).isSelected = true
                findViewById<_TextView>(R.id.tv_right).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_left).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
        }
        company = null
        findViewById<TextView>(R.id.tv_companyName).text = ""
        findViewById<EditText>(R.id.edit_code).setText("")
    }

    fun setData(data: ShopWriteHistoryEntity.Item) {
        this.id = data.id
        findViewById<TextView>(R.id.tv_code).text = data.redeemCode
        findViewById<_LinearLayout>(R.id.layout_1).visibility = View.GONE
        findViewById<ImageView>(R.id.layout_2).visibility = View.GONE
        findViewById<View>(R.id.layout_3).visibility = View.GONE
        // Unlike the overload above, a missing delivery type here falls back to the logistics case
        // "1".
        when (data.deliveryType ?: "1") {
            "1" -> {
                findViewById<_TextView>(R.id.tv_left).performClick()
                findViewById<_TextView>(R.id.tv_left).text = "物流发货"
                findViewById<_TextView>(R.id.tv_left).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_right).text = "自行发货"
                findViewById<_TextView>(R.id.tv_right).visibility = View.VISIBLE
            }
            "2" -> {
                findViewById<_TextView>(R.id.tv_right).text = "会员提货"
                findViewById<_TextView>(R.id.tv_right).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_right).isSelected = true
                findViewById<_TextView>(R.id.tv_left).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
        }
        company = null
        findViewById<TextView>(R.id.tv_companyName).text = ""
        findViewById<EditText>(R.id.edit_code).setText("")
    }

    /**
     * Tab clicks switch the selection and the logistics visibility. Tapping the company field
     * starts the company request, and confirm validates and submits.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.syrazo.wyeth.R.id.tv_left -> {
                findViewById<_TextView>(R.id.tv_left).isSelected = true
                findViewById<_TextView>(R.id.tv_right).isSelected = false
                findViewById<LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
            }

            com.syrazo.wyeth.R.id.tv_right -> {
                findViewById<_TextView>(R.id.tv_left).isSelected = false
                findViewById<_TextView>(R.id.tv_right).isSelected = true
                findViewById<LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }

            com.syrazo.wyeth.R.id.tv_companyName -> {
                nameData._refreshData()
            }

            com.syrazo.wyeth.R.id.tv_cancel -> {
                dismiss()
            }

            com.syrazo.wyeth.R.id.tv_confirm -> {
                var code: String? = null
                // The visibility of the logistics fields is the only switch for validation, so the
                // selected tab controls what is required.
                if (findViewById<LinearLayout>(R.id.layout_logistics).visibility == View.VISIBLE) {
                    if (company == null) {
                        curActivity.toast("请选择物流公司")
                        return
                    }
                    code = findViewById<EditText>(R.id.edit_code).text.toString()
                    if (code.isEmpty()) {
                        curActivity.toast("请输入物流单号")
                        return
                    }
                }
                // Each express field is derived from code. In pickup or self-delivery mode code
                // stays null, so all three express values are null even if a company is still set.
                // With company C and tracking number "123", the request sends "123" plus C's name
                // and code.
                saveData._refreshData("id" to id, "expressCode" to code, "expressCompany" to code?.let { company?.name }, "expressCompanyCode" to code?.let { company?.code })
            }
        }
    }
}
