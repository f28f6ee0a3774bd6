/*
 * Registers a business account in stages: a picked licence photo is uploaded, recognised by OCR to
 * prefill the licence fields, then checked against the three licence elements before an SMS code
 * is requested and validated. Each server call has its own LoadData with a listener, and each
 * stage is started from a click in onClick. Success in the code check opens RegisterActivity with
 * request code 4242, and an OK result for that code closes this screen. A successful verification
 * locks the licence fields and may swap the phone field for a masked, disabled value whose real
 * number is kept in the hint.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.entity.RegisterParam
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.VerifyEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.Utils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_register_pwd.*

class RegisterPwdActivity : BaseActivity() {

    private lateinit var checkData: LoadData<RegisterInfoEntity>
    private lateinit var verifyData: LoadData<VerifyEntity>
    lateinit var ocrData: LoadData<OCREntity>
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var codeData: LoadData<Void>
    // Set true only by a successful verification and reset to false whenever any of the three
    // licence fields is edited.
    var isVerify = false
    // Resend countdown for the SMS button; built in initView, started only after the send request
    // completes, and cancelled in onDestroy.
    lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_pwd)
        // Both init methods only wire views and listeners; no request is sent until the user acts.
        initView()
        initRequest()
    }


    private fun initRequest() {
        ocrData = LoadData<OCREntity>(Api.RegisterOCR, this)
        ocrData._setOnLoadingListener(object : SimpleRequestListener<OCREntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OCREntity>) {
                findViewById<_TextView>(R.id.tv_verify).alpha = 1f
                // With null data no field is filled; otherwise the three setText calls also
                // trigger the licence watcher, so prefilled values leave the form unverified until
                // the user verifies.
                result.data?.apply {
                    edit_businessName.setText(companyName)
                    edit_businessCode.setText(unifiedSocialCreditCode)
                    edit_legalName.setText(legalPerson)
                }
            }
        })

        uploadData = LoadData<UploadEntity>(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // The uploaded URL is kept on iv_business, where verification, the confirm path
                // and checkData read it back as imageUrl.
                iv_business.loadUrlImage(result.data.fileUrl)
                // recognise the uploaded licence to prefill the form
                ocrData._refreshData("imageUrl" to result.data.fileUrl)
            }
        })
        verifyData = LoadData<VerifyEntity>(Api.VerifyBusiness, this)
        verifyData._setOnLoadingListener(object : SimpleProgressRequestListener<VerifyEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<VerifyEntity>) {
                if (result.data.success) {
                    isVerify = true
                    layout_info.visibility = View.VISIBLE
                    // The hint keeps the unmasked number and the text shows the masked form;
                    // because the field is then disabled, realPhone and checkData read the hint
                    // instead.
                    result.data.phone?.run {
                        // An empty phone skips the masking and leaves the phone field editable.
                        if (isEmpty()) return@run
                        edit_phone.hint = this
                        edit_phone.setText(_Strings.hideMiddleText(this, 3, "****", 4))
                        edit_phone.isEnabled = false
                    }
                    // Locking the button and all licence inputs stops edits that would otherwise
                    // fire the watcher and drop the verified state.
                    tv_verify.isEnabled = false
                    tv_verify.text = "已认证"
                    iv_business.isEnabled = false
                    edit_legalName.isEnabled = false
                    edit_businessName.isEnabled = false
                    edit_businessCode.isEnabled = false
                } else {
                    showToast("营业执照三要素验证失败")
                }
            }
        })
        codeData = LoadData<Void>(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The button stays disabled until the timer's onFinish re-enables it; a failed
                // send never reaches this callback, so no countdown starts.
                tv_getCode.isEnabled = false
                timer.start()
            }
        })
        checkData = LoadData<RegisterInfoEntity>(Api.CheckAuthCode, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<RegisterInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
                // Same choice as realPhone: hint when the field is locked by verification, typed
                // text otherwise.
                val phone = if (edit_phone.isEnabled) edit_phone.text.toString() else edit_phone.hint.toString()
                val code = edit_code.text.toString()
                val business = iv_business.imageUrl
                val businessName = edit_businessName.text.toString()
                val businessCode = edit_businessCode.text.toString()
                val legalName = edit_legalName.text.toString()
                val params = RegisterParam(
                    phone,
                    code,
                    business!!,
                    businessName,
                    businessCode,
                    legalName
                )
                // Request code 4242 must match the check in onActivityResult; both the server
                // result and the collected form are handed to the next screen.
                Intents.internalStartActivityForResult(
                    this@RegisterPwdActivity,
                    RegisterActivity::class.java,
                    4242,
                    arrayOf("extra_data" to result.data, "params" to params)
                )
            }
        })
    }

    private val realPhone: String?
        get() {
            // Returns the number that is actually sent to the server, whether typed by the user or
            // supplied by verification.
            return if (edit_phone.isEnabled) edit_phone.text.toString() else edit_phone.hint.toString()
        }

    private fun initView() {
        tv_verify.setOnClickListener(this)
        iv_business.setOnClickListener(this)
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // Sixty seconds in one-second ticks; with 42000 ms left the label reads "42s后重新获取".
        timer = object : CountDownTimer(60000L, 1000L) {
            override fun onFinish() {
                tv_getCode.isEnabled = true
                // Restoring the idle label matters because the phone watcher re-enables the button
                // only when this exact text is shown.
                tv_getCode.isSelected = true
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_getCode.isSelected = true
                tv_getCode.text = "${millisUntilFinished / 1000}s后重新获取"
            }

        }
        Utils.checkSubmit(tv_confirm, edit_phone, edit_code)
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (s?.length == 11).run {
                    if (this) {
                        tv_getCode.isSelected = false
                        tv_getCode.isEnabled = tv_getCode.text.toString() == "获取验证码"
                    } else {
                        tv_getCode.isSelected = true
                        tv_getCode.isEnabled = false
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit to a licence field invalidates an earlier verification and makes the
                // verify button usable again.
                isVerify = false
                tv_verify.isEnabled = true
                tv_verify.text = "点击认证"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        edit_businessName.addTextChangedListener(watcher)
        edit_businessCode.addTextChangedListener(watcher)
        edit_legalName.addTextChangedListener(watcher)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_verify -> {
                val imageUrl = iv_business.imageUrl
                // Checks run in a fixed order and stop at the first failure, showing one toast per
                // attempt.
                if (imageUrl.isNullOrEmpty()) {
                    showToast("请上传营业执照")
                    return
                }
                val businessName = edit_businessName.text.toString()
                if (businessName.isNullOrEmpty()) {
                    showToast("营业执照名称不能为空")
                    return
                }
                val businessCode = edit_businessCode.text.toString()
                if (businessCode.isNullOrEmpty()) {
                    showToast("营业执照编码不能为空")
                    return
                }
                val legalName = edit_legalName.text.toString()
                if (legalName.isNullOrEmpty()) {
                    showToast("法人姓名不能为空")
                    return
                }
                verifyData._refreshData(
                    "code" to businessCode,
                    "legalPersonName" to legalName,
                    "name" to businessName
                )
            }
            R.id.tv_getCode -> {
                // The code request needs both the phone and the licence code; the licence code is
                // sent as shopLicenseNumber.
                val phone = realPhone
                if (phone.isNullOrEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val businessCode = edit_businessCode.text.toString()
                if (businessCode.isNullOrEmpty()) {
                    showToast("请输入营业执照编码")
                    return
                }
                codeData._refreshData(
                    "phone" to phone,
                    "scene" to "APP_REGISTER",
                    "shopLicenseNumber" to businessCode
                )
            }
            R.id.tv_confirm -> {
                // If verifyData reports no cached result, confirm falls back to the verify click
                // path, which validates the licence fields and sends verification, instead of
                // checking the code.
                if (!verifyData._hasCache()) {
                    tv_verify.performClick()
                    return
                }
                val phone = realPhone
                if (phone.isNullOrEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // Format is checked only on confirm, while sending a code requires just a
                // non-empty phone.
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("手机号有误，请重新输入")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isNullOrEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                // The phone goes out as userName, together with the same scene used when the code
                // was sent.
                checkData._refreshData(
                    "userName" to phone,
                    "scene" to "APP_REGISTER",
                    "smsCode" to code
                )
            }
            R.id.iv_business -> {
                selectPhoto()
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        // Only the first selected path is uploaded; an empty list passes null.
        uploadData._refreshData(filePath.firstOrNull())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The form submitted the registration: closing here lets the status screen return to log-in.
        if (requestCode == 4242 && resultCode == Activity.RESULT_OK) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from touching views of a destroyed activity.
        timer.cancel()
    }
}
