/*
 * Lets the user add or edit a bank account in one of two modes chosen through check(). One mode
 * needs an ID-card number, a phone number and three uploaded images; the other needs a payment
 * bank number. onCreate reads the account id from the intent, initView sets titles, visibility and
 * listeners, and initRequest wires the LoadData requests whose callbacks fill the form, show
 * uploaded images or close the screen. With a non-empty id, an info request fills the form and
 * picks the mode; with an empty id, the mode comes from the store or defaults to the ID-card one.
 * Photo uploads share the index field between the click that opens the picker and the upload
 * callback that places the returned URL.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.widget.UploadImageView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.Intents

/**
 * Relies on BaseActivity to route the clicks registered with this to onClick, and to deliver
 * picked photos to onSelectPhotoForResult.
 */
class BankAccountEditActivity : BaseActivity() {

    /**
     * Shared by the download icon and the demo area; the callback tells them apart by
     * request.isRefresh.
     */
    private lateinit var demoData: LoadData<ArticleEntity>
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var saveData: LoadData<Void>
    internal lateinit var deleteData: LoadData<Void>
    private lateinit var infoData: LoadData<AccountInfoEntity>
    /**
     * Null or empty means a new account is being added; otherwise it is sent as the id of the
     * info, save and delete requests.
     */
    internal var id: String? = null
    /**
     * Upload slot for the next photo: 1 is the front ID image, 2 the back and 3 the authorization
     * file; the start value 0 matches no slot, so such an upload result is not shown.
     */
    internal var index: Int = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_edit)
        // Read before initView and initRequest, since both branch on whether id is empty.
        id = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        demoData = LoadData(Api.ArticleInfo, this)
        demoData._setOnLoadingListener(object : SimpleProgressRequestListener<ArticleEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // A refresh, from iv_download, shares the authorization URL; a plain load, from
                // layout_demo, opens image2 in the photo viewer or shows a toast when it is blank.
                if (request.isRefresh) {
                    //授权书
                    WXUtils.shareAgreeUrl(this@BankAccountEditActivity)
                } else {
                    val image2 = result.data.image2
                    if (!image2.isNullOrBlank()) {
                        Intents.internalStartActivity(this@BankAccountEditActivity, PhotoViewActivity::class.java,
                                arrayOf("extra_data" to mutableListOf(result.data.image2)))
                    } else {
                        showToast("暂无授权书示例图")
                    }
                }
            }
        })

        uploadData = LoadData(Api.UploadFile, this);
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // index was set by the click that opened the picker, e.g. tapping iv_faceBack sets
                // 2, so the returned fileUrl goes into iv_faceBack, where tv_confirm later reads
                // it back as imageUrl.
                when (index) {
                    1 -> findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(result.data.fileUrl)
                    2 -> findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(result.data.fileUrl)
                    3 -> findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).loadUrlImage(result.data.fileUrl)
                }
            }
        })

        saveData = LoadData(Api.AccountEdit, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Save and delete end the same way: show the server message, set RESULT_OK so the
                // caller can react, then close the screen.
                showToast(result.message)
                setResult(RESULT_OK)
                finish()
            }
        })

        deleteData = LoadData(Api.AccountDel, this)
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(RESULT_OK)
                finish()
            }
        })

        // infoData is initialized only in this branch, so it must not be used when adding an
        // account.
        if (!id.isNullOrEmpty()) {
            infoData = LoadData(Api.AccountInfo, this)
            infoData._setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                    // If data is null, the form stays as initView left it.
                    result.data?.run {
                        // bankType "1" picks the payment-bank-number mode through check(false) and
                        // "2" the ID-card mode; any other value calls neither, so only the shared
                        // fields below are filled and no mode is selected.
                        if (bankType == "1") {
                            check(false)
                            findViewById<EditText>(R.id.edit_bankCode).setText(paymentBankNumber)
                        } else if (bankType == "2") {
                            check(true)
                            findViewById<EditText>(R.id.edit_idCard).setText(idCardNumber)
                            findViewById<EditText>(R.id.edit_phone).setText(mobile)
                            findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(idCardFrontImage)
                            findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(idCardBackImage)
                            findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).loadUrlImage(bankSignAgreement)
                        }

                        // These three fields belong to both modes, so they are filled after the
                        // branch whatever the type.
                        findViewById<EditText>(R.id.edit_bankNo).setText(bankAccountCode)
                        findViewById<EditText>(R.id.edit_bank).setText(bankAccountName)
                        findViewById<EditText>(R.id.edit_bankName).setText(bankName)
                    }
                }
            })
            infoData._refreshData("id" to id)
        }
    }

    private fun initView() {
        // Each view registered here with this sends its clicks to onClick's when.
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceFront).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceBack).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_private).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_public).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_download).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_demo).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)

        //标题
        if (id.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "添加账户"
            // 删除 is shown only when editing an existing account.
            findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.GONE
            // Only when adding: a store main account takes its mode from the store's bankType,
            // e.g. "1" gives check(false), while any other value, a null store or a non-main
            // account gives check(true); when editing, the info response sets the mode instead.
            if (UserInfoManager.isStoreMainAccount()) {
                val store = UserInfoManager.getStore()
                if (store?.bankType == "1") {
                    check(false)
                } else {
                    check(true)
                }
            } else {
                check(true)
            }

        } else {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "账户信息"
        }
        // layout_upload, layout_11 and layout_22 depend only on isStoreMainAccount, not on the
        // mode picked by check.
        if (UserInfoManager.isStoreMainAccount()) {
            findViewById<LinearLayout>(R.id.layout_upload).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_upload).visibility = View.GONE
        }
        if (UserInfoManager.isStoreMainAccount()) {
            findViewById<LinearLayout>(R.id.layout_11).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_22).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_11).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_22).visibility = View.GONE
        }

        //我的协议
        findViewById<TextView>(R.id.tv_agree).text = _Span.newSpan("我已同意并阅读")
                .setOnClickListener(findViewById(R.id.tv_agree)) { findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected }
                .append("《好活隐私政策》")
                .setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener { Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("extra_mode" to "article", Intent.EXTRA_TITLE to "好活隐私政策", "EXTRA-ID" to "29")) }
                .append("、")
                .append("《好活平台注册协议》")
                .setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener { Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("extra_mode" to "article", Intent.EXTRA_TITLE to "好活平台注册协议", "EXTRA-ID" to "30")) }
                .append("和")
                .append("《好活平台须知》")
                .setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener { Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("extra_mode" to "article", Intent.EXTRA_TITLE to "好活平台须知", "EXTRA-ID" to "31")) }
                .build()
    }

    /**
     * Holds the one record of the mode, because tv_confirm reads tv_private.isSelected to choose
     * which fields to validate and send. isPrivate true shows layout_1, the ID-card and agreement
     * sections and the consent text; false shows layout_2 and the tax pledge text and hides the
     * ID-card and agreement parts.
     */
    internal fun check(isPrivate: Boolean) {
        if (isPrivate) {
            findViewById<TextView>(R.id.tv_public).isSelected = false
            findViewById<TextView>(R.id.tv_private).isSelected = true
            findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_idCard).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_agree).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_protocol).text = "本人同意平台收集本人的身份证件信息、账户信息，并将该等信息提供给共享经济灵活用工平台，用于实名认证和收益提现。"

        } else {
            findViewById<TextView>(R.id.tv_public).isSelected = true
            findViewById<TextView>(R.id.tv_private).isSelected = false
            findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_idCard).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_agree).visibility = View.GONE
            findViewById<TextView>(R.id.tv_protocol).text = "我承诺并保证，以上指定收款账户的运营符合相关法律法规的要求，并且完全纳入国家税务监管体系，受税务机关监管。"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // Copied into a local so the dialog lambda sends the id as it is when the dialog
                // opens.
                val id = id
                DialogUtils.showAlertDialog2(this, "确认删除该账户吗？") {
                    deleteData._refreshData("id" to id)
                }
            }
            R.id.iv_faceFront -> {
                // Set before selectPhoto so the upload callback knows which view gets the URL.
                index = 1
                selectPhoto()
            }
            R.id.iv_faceBack -> {
                index = 2
                selectPhoto()
            }
            R.id.iv_authorizeFileUrl -> {
                index = 3
                selectPhoto()
            }
            R.id.iv_download -> {
                // Both views request the same article id; refresh versus load decides in
                // demoData's callback whether to share the URL or show the image.
                demoData._refreshData("id" to "4")
            }
            R.id.layout_demo -> {
                demoData._loadData("id" to "4")
            }
            // Tapping the protocol text toggles the same check box as iv_check.
            R.id.tv_protocol -> findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            R.id.iv_agree -> findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected
            R.id.iv_check -> findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            // The user cannot switch the mode here; only initView or the account info sets it.
            R.id.tv_public, R.id.tv_private -> {
                showToast("不支持修改")
            }
            R.id.tv_confirm -> {
                // All four are read in both modes, but idNumber is checked and sent only in the
                // ID-card mode.
                val accountName = findViewById<EditText>(R.id.edit_bank).text.toString()
                val accountNo = findViewById<EditText>(R.id.edit_bankNo).text.toString()
                val idNumber = findViewById<EditText>(R.id.edit_idCard).text.toString()
                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                // Checks stop at the first failure, so one tap shows one toast; e.g. with both the
                // account name and the card number empty, only the account-name message appears.
                if (findViewById<TextView>(R.id.tv_private).isSelected) {
                    if (accountName.isEmpty()) {
                        showToast("请输入开户账户名")
                        return
                    }
                    if (accountNo.isEmpty()) {
                        showToast("请输入银行卡号")
                        return
                    }
                    if (idNumber.isEmpty()) {
                        showToast("请输入银行卡开卡身份证号")
                        return
                    }
                    if (bankName.isEmpty()) {
                        showToast("请输入开户行")
                        return
                    }

                    val faceFront = findViewById<UploadImageView>(R.id.iv_faceFront).imageUrl
                    val faceBack = findViewById<UploadImageView>(R.id.iv_faceBack).imageUrl
                    val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                    if (phone.isEmpty()) {
                        showToast("请输入预留手机号")
                        return
                    }
                    // Only the authorization URL falls back to an empty string; the two ID-card
                    // URLs are sent as read.
                    val authorize = findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).imageUrl ?: ""
                    // This mode needs both boxes ticked: iv_agree for the linked policies and
                    // iv_check for the consent text set by check(true).
                    if (!findViewById<ImageView>(R.id.iv_agree).isSelected) {
                        showToast("请阅读并同意《好活隐私政策》、《好活平台注册协议》和《好活平台须知》")
                        return
                    }
                    if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                        showToast("请勾选并同意平台收集身份证信息及帐号信息")
                        return
                    }
                    // When adding, id is null here; bankType 2 and isDefault 0 are fixed for this
                    // mode.
                    saveData._refreshData(
                            "id" to id,
                            "bankAccountName" to accountName,
                            "bankAccountCode" to accountNo,
                            "bankSignAgreement" to authorize,
                            "mobile" to phone,
                            "idCardFrontImage" to faceFront,
                            "idCardBackImage" to faceBack,
                            "bankName" to bankName,
                            "bankType" to 2,
                            "idCardNumber" to idNumber,
                            "isDefault" to 0)
                } else {
                    if (accountName.isEmpty()) {
                        showToast("请输入开户账户名")
                        return
                    }
                    if (accountNo.isEmpty()) {
                        showToast("请输入银行卡号")
                        return
                    }
                    if (bankName.isEmpty()) {
                        showToast("请输入开户行")
                        return
                    }
                    val paymentBankNumber = findViewById<EditText>(R.id.edit_bankCode).text.toString()
                    if (paymentBankNumber.isEmpty()) {
                        showToast("请输入联行号")
                        return
                    }
                    // This mode has no policy box; only iv_check is required, and here it stands
                    // for the pledge text set by check(false).
                    if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                        showToast("请勾选并承诺保证，以上指定收款账户的运营符合相关法律法规的要求，并且完全纳入国家税务监管体系，受税务机关监管")
                        return
                    }
                    // Sends bankType 1 and paymentBankNumber in place of the ID-card number, phone
                    // and image fields.
                    saveData._refreshData(
                            "id" to id,
                            "bankAccountName" to accountName,
                            "bankAccountCode" to accountNo,
                            "bankName" to bankName,
                            "bankType" to 1,
                            "isDefault" to 0,
                            "paymentBankNumber" to paymentBankNumber)
                }
            }
        }
    }

    /**
     * Only the first picked path is uploaded, and first() throws on an empty list; uploadData's
     * callback then uses index to choose the view.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath.first())
    }


}
