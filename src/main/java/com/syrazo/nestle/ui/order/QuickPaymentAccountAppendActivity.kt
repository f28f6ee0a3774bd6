/*
 * Add or edit form for a quick-payment bank account. onCreate reads an optional account id, wires
 * the clicks, then sets up the requests. If the id is neither empty nor "0", the saved account is
 * loaded to prefill the form. Tapping the bank name loads the bank list into a picker. Confirm
 * checks the fields in order and sends one bind request, which reports the result, returns
 * RESULT_OK and finishes.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.BankListEntity
import com.syrazo.nestle.entity.QuickBankListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.common.WebActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_quick_account_append.*

class QuickPaymentAccountAppendActivity : BaseActivity() {

    // Chosen bank, set by the picker or by the prefill; confirm blocks while it is null.
    var bank: BankListEntity? = null
    // Both loaders are assigned in initRequest during onCreate, before any click can reach
    // onClick.
    private lateinit var bankData: LoadData<List<BankListEntity>>
    private lateinit var submitData: LoadData<Void>
    // Null, empty or "0" means a new account; the value is sent unchanged as "id" on submit.
    private var id: String? = null
    // Set only by initData, so for a new account it is sent as null.
    private var isBind: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_account_append)
        // Must be read before initRequest, which uses it to decide whether to prefill.
        id = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        bankData = LoadData(Api.BankList, this)
        bankData._setOnLoadingListener(object : SimpleProgressRequestListener<List<BankListEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<BankListEntity>>) {
                // The current bank is passed as the preselected item; a new choice replaces both
                // the field and the label.
                DialogUtils.selectItem(this@QuickPaymentAccountAppendActivity, "开户行", result.getData(), bank) {
                    bank = it
                    tv_bankName.text = it.name
                }
            }
        })
        submitData = LoadData(Api.QuickBind, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // On success, shows the server message, sets RESULT_OK for the caller, then closes the
            // screen.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.getMessage())
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Example: id "12" loads saved data; id "0" or a missing extra skips it and keeps the
        // blank form.
        if (!id.isNullOrEmpty() && id != "0") {
            LoadData<QuickBankListEntity>(Api.QuickBankInfo, this).apply {
                _setOnLoadingListener(object : LoadingHelper<QuickBankListEntity>(layout_context, this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<QuickBankListEntity>) {
                        // The loaded entity fills the form through initData.
                        initData(result.data)
                    }
                })
                _refreshData("id" to id)
            }
        }
    }

    private fun initData(data: QuickBankListEntity) {
        isBind = data.isBind
        edit_name.setText(data.bankAccountName)//开卡人姓名
        edit_idCard.setText(data.idCardNumber)//开卡身份证号
        // Rebuilt from code and name only, the two bank fields the submit sends.
        bank = BankListEntity(code = data.bankCode, name = data.bankName)//开户行选择银行
        tv_bankName.text = data.bankName
        edit_bankNo.setText(data.bankAccountCode)//开户行银行卡号
        // performClick goes through onClick, so both type flags stay exclusive; any other value
        // keeps tv_type1 from initView.
        if (data.bankType == "1") //选择银行卡类型
            tv_type1.performClick()
        else if (data.bankType == "2")
            tv_type2.performClick()
        edit_phone.setText(data.mobile)//预留手机号
        // Only "1" marks it as default; any other value clears it.
        tv_default.isSelected = data.isDefault == "1"//是否绑定默认
    }

    private fun initView() {
        tv_bankName.setOnClickListener(this)
        tv_type1.setOnClickListener(this)
        tv_type2.setOnClickListener(this)
        tv_default.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        // Card type 1 is preselected, so a new form already has a type.
        tv_type1.isSelected = true
    }


    override fun onClick(v: View) {
        when (v.id) {
            // The picker opens in the bankData completion listener, not here.
            R.id.tv_bankName -> bankData._requestCache()
            // The two type options act as a pair: selecting one clears the other.
            R.id.tv_type1 -> {
                tv_type1.isSelected = true
                tv_type2.isSelected = false
            }
            R.id.tv_type2 -> {
                tv_type1.isSelected = false
                tv_type2.isSelected = true
            }
            R.id.tv_default -> tv_default.isSelected = !tv_default.isSelected
            R.id.tv_check -> tv_check.isSelected = !tv_check.isSelected
            R.id.tv_protocol -> {
                // Opens the agreement article with a fixed title and article id.
                Intents.internalStartActivity(this, WebActivity::class.java,
                        "extra_mode" to "article", Intent.EXTRA_TITLE to "快捷支付服务协议", "EXTRA-ID" to "18")
            }
            R.id.tv_confirm -> {
                // Checks run in form order; the first failure shows a toast and stops the submit.
                val name = edit_name.text.toString()
                if (name.isEmpty()) {
                    showToast("请输入开卡身份证姓名")
                    return
                }
                val idCard = edit_idCard.text.toString()
                if (idCard.isEmpty()) {
                    showToast("请输入银行卡开卡身份证号")
                    return
                }
                if (bank == null) {
                    showToast("请选择开户行")
                    return
                }
                val bankId = edit_bankNo.text.toString()
                if (bankId.isEmpty()) {
                    showToast("请输入银行卡号")
                    return
                }
                // The else branch runs only if neither type is selected.
                var type = "1"
                if (tv_type1.isSelected) type = "1"
                else if (tv_type2.isSelected) type = "2"
                else {
                    showToast("请选择银行卡类型")
                    return
                }
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // The agreement check comes last, so an unchecked box is reported only after all
                // fields pass.
                val isDefault = if (tv_default.isSelected) "1" else "0"
                if (!tv_check.isSelected) {
                    showToast("请勾选同意相关协议说明后提交")
                    return
                }
                // bank is a mutable property, so Kotlin needs the safe calls even after the null
                // check above.
                val params = arrayOf("id" to id, "bankAccountCode" to bankId, "bankAccountName" to name
                        , "bankCode" to bank?.code, "bankName" to bank?.name, "bankType" to type
                        , "idCardNumber" to idCard, "isBind" to isBind, "isDefault" to isDefault, "mobile" to phone)
                // Sends the pairs as request params; the result is handled by the submitData
                // listener.
                submitData._refreshData(*params)
            }
        }
    }


}
