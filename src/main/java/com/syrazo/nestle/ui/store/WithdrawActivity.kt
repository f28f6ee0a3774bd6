/*
 * Loads a withdrawal preview, shows the usable balance, tax and net amounts, and submits the
 * withdrawal once the user agrees and has a bank card. Two LoadData requests are set up at
 * creation: the preview request starts at once and passes its result to initData, which also
 * stores it in account; the submit request runs only from the confirm button. Confirm first checks
 * the agreement toggle (the selected state of iv_select), then needs a loaded preview, a bank card
 * and a nonzero balance before it sends the preview values with the card as JSON. Picking a card
 * in BankAccountActivity (request code 33) replaces the card and reloads the preview for that
 * card's id.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountListEntity
import com.syrazo.nestle.entity.WithdrawPreviewEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.widget.TTFTextView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.startActivity
import com.selsaza.kotlin.startActivityForResult
import org.json.JSONObject

// 申请提现
class WithdrawActivity : BaseActivity() {
    /**
     * Preview request; each completed load goes through initData.
     */
    private lateinit var loadData: LoadData<WithdrawPreviewEntity>
    /**
     * Submit request; its result has no data, only a message.
     */
    private lateinit var submitData: LoadData<Void>
    /**
     * Latest preview from the server, null until the first preview load completes; confirm reads
     * every submitted value from it.
     */
    private var account: WithdrawPreviewEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_withdraw)
        initView()
        // Runs after setContentView because the preview callback writes into views of this layout.
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.WithdrawSubmit, this)
        // On completion, shows the server message, returns RESULT_OK to the caller and closes this
        // screen.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        loadData = LoadData(Api.WithPreview, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<WithdrawPreviewEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WithdrawPreviewEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    /**
     * balanceUsable is shown as received; tax and income get a yuan sign in front.
     */
    fun initData(data: WithdrawPreviewEntity) {
        account = data
        findViewById<TTFTextView>(R.id.tv_withdraw).text = data.balanceUsable
        data.bankCard?.let {
            // With no bank card the account text is left unchanged; with a card but no code it
            // becomes empty.
            findViewById<TextView>(R.id.tv_account).text = it.bankAccountCode?.let { code -> _Strings.hideMiddleText(code, 3, "****", 4) } ?: ""
        }
        findViewById<TextView>(R.id.tv_tax).text = "¥" + data.taxAmount
        findViewById<TextView>(R.id.tv_get).text = "¥" + data.incomeAmount
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        // The activity is the click listener for all four views, and onClick picks the action by
        // view id.
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_detail).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).text = _Span.newSpan("勾选即代表您已阅读并同意")
                .append("《提现订单明细》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(findViewById<TextView>(R.id.tv_protocol)) {
                    startActivity<WithdrawDetailActivity>()
                }
                .build()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_detail -> startActivity<WithdrawDetailActivity>()
            R.id.tv_confirm -> {
                // The selected state of iv_select is the agreement toggle, flipped at each tap on
                // it.
                if (findViewById<ImageView>(R.id.iv_select).isSelected) {
                    if (account == null) {
                        // No preview yet, because the first load has not completed or has failed,
                        // so it is retried instead of submitting.
                        loadData._reLoadData()
                    } else {
                        if (account?.bankCard == null) {
                            showToast("请选择提现账户")
                        } else {
                            // A missing or unparseable balance counts as 0.0, so "abc" and "0.00"
                            // are both rejected, while "12.50" goes on.
                            val withDouble = account?.balanceUsable?.toDoubleOrNull() ?: 0.0
                            if (withDouble == 0.0) {
                                showToast("提现金额必须大于0")
                                return
                            }
                            // The card is copied field by field into a JSON object that is sent
                            // nested under "bankCard".
                            val param = JSONObject()
                            account?.bankCard?.run {
                                param.put("bankAccountCode", bankAccountCode)
                                param.put("bankAccountName", bankAccountName)
                                param.put("bankName", bankName)
                                param.put("bankType", bankType)
                                param.put("id", id)
                                param.put("idCardNumber", idCardNumber)
                                param.put("isDefault", isDefault)
                                param.put("paymentBankNumber", paymentBankNumber)
                                param.put("personCardImage", personCardImage)
                            }
                            // The amounts are sent exactly as the preview returned them and are
                            // not recomputed here.
                            submitData._refreshData(params = arrayOf("balanceUsable" to account?.balanceUsable, "incomeAmount" to account?.incomeAmount,
                                    "remark" to account?.remark, "taxAmount" to account?.taxAmount, "bankCard" to param))
                        }
                    }

                } else {
                    showToast("请阅读并勾选同意提现订单明细和提现规则")
                }
            }
            R.id.tv_account -> {
                // The request code 33 must match the check in onActivityResult.
                startActivityForResult<BankAccountActivity>(33, "extra_mode" to 1)
            }
            R.id.iv_select -> {
                findViewById<ImageView>(R.id.iv_select).isSelected = !findViewById<ImageView>(R.id.iv_select).isSelected
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            val card = data?.getSerializableExtra("extra_data") as AccountListEntity
            account?.bankCard = card
            // Shows the name and the unmasked code. If the reloaded preview carries a bank card,
            // initData then replaces this text with the masked number.
            findViewById<TextView>(R.id.tv_account).text = "${card.bankAccountName} ${card.bankAccountCode}"
            // The preview is reloaded with the chosen card's id, and initData then replaces
            // account with the new response, card included.
            loadData._refreshData(arrayOf("id" to card.id))
        }
    }

}
