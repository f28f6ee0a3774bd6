/*
 * Lets the user fill in and submit invoice details for the current store, prefilled from an
 * InvoiceInfoEntity when one arrives as JSON in the "extra_data" intent extra. onCreate parses
 * that extra first, then initView wires the click handlers, the region dialog and any prefill, and
 * initRequest creates the upload, OCR and submit requests. A tap on an image slot records which
 * slot it was in the shared index field and opens the photo picker; the picked file goes to the
 * upload request, whose handler reads index to place the returned URL, and a license upload also
 * triggers OCR. Confirm checks the fields one at a time and sends the submit request only if every
 * required field is filled.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.InvoiceInfoEntity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.widget.UploadImageView
import com.syrazo.nestle.widget.dialog.AddressSelectDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Uris
import com.selsaza.kotlin.Intents
import org.json.JSONObject

/**
 * Handles its own clicks: initView registers this activity as the listener for every tappable
 * view, so all taps arrive in onClick.
 */
class InvoiceAddActivity : BaseActivity() {

    /**
     * Created in initView and shown when the region text is tapped; its callback fills the area
     * fields below.
     */
    private lateinit var areaDialog: AddressSelectDialog
    /**
     * The three area codes are set either by the dialog callback or by the prefill in initView;
     * submit requires only the first one to be non-empty.
     */
    private var invoiceAreaCode1: String? = null
    private var invoiceAreaCode2: String? = null
    private var invoiceAreaCode3: String? = null
    /**
     * The names are kept next to the codes because both are sent with the submit request.
     */
    private var invoiceAreaName1: String? = null
    private var invoiceAreaName2: String? = null
    private var invoiceAreaName3: String? = null
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * Holds 10 for the license image slot or 11 for the authorization slot. onClick sets it before
     * selectPhoto, and the upload handler reads it when the upload completes, so the value at
     * completion decides which slot receives the URL.
     */
    internal var index = 0

    /**
     * Fed by the upload handler with the license image URL; its result writes into the license
     * name and code fields.
     */
    internal lateinit var ocrData: LoadData<OCREntity>

    private lateinit var submitData: LoadData<Void>

    /**
     * Null when no extra is passed, because Gson returns null for a null JSON string; initView
     * then skips the prefill and the submit sends a null id.
     */
    private var data : InvoiceInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_add)
        // Must be parsed before initView, which reads this value to prefill the form.
        data = Gson().fromJson(intent?.getStringExtra("extra_data"), InvoiceInfoEntity::class.java)
        initView()
        // The three lateinit requests are created here, before any tap or photo result can reach
        // onClick or onSelectPhotoForResult, which use them.
        initRequest()
    }


    /**
     * 初始化请求监听
     */
    private fun initRequest() {
        /**上传图片 */
        uploadData = LoadData(Api.UploadFile, this)
        // One upload request serves both image slots, so the completion handler tells them apart
        // only through index.
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Any index other than 10 or 11 leaves both slots unchanged.
                when (index) {
                    10->{
                        findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).loadUrlImage(result.data.fileUrl)
                        // Only the license slot starts OCR, and the uploaded URL is passed under
                        // the key "shopLicenseImg".
                        ocrData._refreshData("shopLicenseImg" to result.data.fileUrl)
                    }
                    11->{
                        findViewById<UploadImageView>(R.id.iv_invoiceSpeciallyAuth).loadUrlImage(result.data.fileUrl)
                    }
                }
            }
        })

        /**识别图片 */
        ocrData = LoadData(Api.RegisterOCR, this)
        ocrData._setOnLoadingListener(object : SimpleRequestListener<OCREntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<OCREntity>
            ) {
                // A null data payload leaves the fields untouched. Otherwise the recognized
                // company name and credit code overwrite whatever the user typed.
                result.data?.apply {
                    findViewById<EditText>(R.id.edit_invoiceLicenseName).setText(companyName)
                    findViewById<EditText>(R.id.edit_invoiceLicenseCode).setText(unifiedSocialCreditCode)
                }

            }
        })

        submitData = LoadData(Api.InvoiceAdd, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this){
            // On success: show the server message, open the success screen, mark the result OK for
            // the caller, and close this form.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                Intents.internalStartActivity<InvoiceSuccessActivity>(this@InvoiceAddActivity)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // Every control routes to onClick, which branches on the view id.
        findViewById<TextView>(R.id.tv_invoiceAddress).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_invoiceSpeciallyAuth).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_invoiceAddress).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_invoiceType1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_invoiceType2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_authDemo).setOnClickListener(this)

        areaDialog = AddressSelectDialog(this)
        // Stores the selected province, city and area ids and names, and shows them as
        // "province-city-area", for example "A-B-C".
        areaDialog.setListener(object : AddressSelectDialog.CallbackListener {
            override fun callback(
                provinceId: String,
                provinceName: String,
                cityId: String,
                cityName: String,
                areaId: String,
                areaName: String
            ) {
                invoiceAreaCode1 = provinceId
                invoiceAreaCode2 = cityId
                invoiceAreaCode3 = areaId

                invoiceAreaName1 = provinceName
                invoiceAreaName2 = cityName
                invoiceAreaName3 = areaName
                findViewById<TextView>(com.syrazo.nestle.R.id.tv_invoiceAddress)
                    .setText("$provinceName-$cityName-$areaName")
            }
        })

        // Selecting type 1 first hides the two type-2-only layouts, so a new form starts in the
        // simpler state before any prefill.
        findViewById<TextView>(com.syrazo.nestle.R.id.tv_invoiceType1).performClick()

        data?.apply {

            // Only the exact string "1" keeps type 1; any other value, null included, switches the
            // form to type 2 and shows the extra layouts.
            if(invoiceType == "1"){
                findViewById<TextView>(com.syrazo.nestle.R.id.tv_invoiceType1).performClick()
            }else{
                findViewById<TextView>(com.syrazo.nestle.R.id.tv_invoiceType2).performClick()
            }

            // Copying the saved codes and names lets an edited record pass the area check on
            // submit without reopening the dialog.
            invoiceAreaCode1 = areaCode1
            invoiceAreaCode2 = areaCode2
            invoiceAreaCode3 = areaCode3

            invoiceAreaName1 = areaName1
            invoiceAreaName2 = areaName2
            invoiceAreaName3 = areaName3

            findViewById<UploadImageView>(com.syrazo.nestle.R.id.iv_invoiceLicenseImg)
                .loadUrlImage(licenseImg)

            findViewById<UploadImageView>(com.syrazo.nestle.R.id.iv_invoiceSpeciallyAuth)
                .loadUrlImage(speciallyAuth)

            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoiceLicenseName).setText(licenseName)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoiceCompanyAddress).setText(companyAddress)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoiceCompanyContacts).setText(companyContacts)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoiceAccountName).setText(accountName)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoiceAccountCode).setText(accountCode)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_email).setText(email)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoiceContacts).setText(contacts)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoiceLicenseCode).setText(licenseNumber)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoicePhone).setText(phone)
            findViewById<EditText>(com.syrazo.nestle.R.id.edit_invoiceAddress).setText(address)
            // The region text is rebuilt from the saved names in the same "province-city-area"
            // format the dialog uses.
            findViewById<TextView>(com.syrazo.nestle.R.id.tv_invoiceAddress).setText("$areaName1-$areaName2-$areaName3")

        }

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_invoiceLicenseImg -> {
                // Remember the license slot so the upload result goes there and OCR runs.
                index = 10
                selectPhoto()
            }
            R.id.iv_invoiceSpeciallyAuth -> {
                // Remember the authorization slot; its upload skips OCR.
                index = 11
                selectPhoto()
            }

            R.id.tv_invoiceAddress ->{
                areaDialog.showSelect()
            }

            R.id.tv_invoiceType1 ->{
                // The two type views act as a radio pair. The isSelected flag set here is what
                // confirm later reads to decide the invoice type.
                findViewById<TextView>(R.id.tv_invoiceType1).isSelected = true
                findViewById<TextView>(R.id.tv_invoiceType2).isSelected = false
                findViewById<LinearLayout>(R.id.layout_32).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_33).visibility = View.GONE
            }

            R.id.tv_invoiceType2 ->{
                findViewById<TextView>(R.id.tv_invoiceType1).isSelected = false
                findViewById<TextView>(R.id.tv_invoiceType2).isSelected = true
                findViewById<LinearLayout>(R.id.layout_32).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_33).visibility = View.VISIBLE
            }

            // Checks run in a fixed order: license image, license name and number, the type-2
            // fields when type 2 is selected, recipient, email, phone, region and detailed
            // address. The first empty value shows a toast and returns, so nothing is sent.
            R.id.tv_confirm -> {
                val params = JSONObject()
                // The URL is checked for null or empty, which catches a slot with no uploaded
                // image.
                val licenseImg = findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).imageUrl
                if(licenseImg.isNullOrEmpty()){
                    showToast("请上传开票主体营业执照")
                    return
                }

                val licenseName = findViewById<EditText>(R.id.edit_invoiceLicenseName).text.toString()
                if(licenseName.isEmpty()){
                    showToast("请输入营业执照名称")
                    return
                }

                val licenseNumber = findViewById<EditText>(R.id.edit_invoiceLicenseCode).text.toString()
                if(licenseNumber.isEmpty()){
                    showToast("请输入营业执照编号")
                    return
                }

                // Type 1 is the default. The five type-2 values stay null and are sent as null in
                // that case.
                var invoiceType = "1"

                var speciallyAuth : String? = null
                var companyAddress : String? = null
                var companyContacts : String? = null
                var accountName : String? = null
                var accountCode : String? = null

                // The selected state of the second type view, not the prefilled data, decides the
                // type at submit time.
                if(findViewById<TextView>(R.id.tv_invoiceType2).isSelected){
                    invoiceType = "2"
                    speciallyAuth = findViewById<UploadImageView>(R.id.iv_invoiceSpeciallyAuth).imageUrl
                    if(speciallyAuth.isNullOrEmpty()){
                        showToast("请上专票传授权文件")
                        return
                    }
                    companyAddress = findViewById<EditText>(R.id.edit_invoiceCompanyAddress).text.toString()
                    if(companyAddress.isEmpty()){
                        showToast("请输入单位地址")
                        return
                    }
                    companyContacts = findViewById<EditText>(R.id.edit_invoiceCompanyContacts).text.toString()
                    if(companyContacts.isEmpty()){
                        showToast("请输入单位联系电话")
                        return
                    }
                    accountName = findViewById<EditText>(R.id.edit_invoiceAccountName).text.toString()
                    if(accountName.isEmpty()){
                        showToast("请输入开户账户名")
                        return
                    }
                    accountCode = findViewById<EditText>(R.id.edit_invoiceAccountCode).text.toString()
                    if(accountCode.isEmpty()){
                        showToast("请输入账号")
                        return
                    }
                }

                val contacts = findViewById<EditText>(R.id.edit_invoiceContacts).text.toString()
                if(contacts.isEmpty()){
                    showToast("请输入发票收件人")
                    return
                }

                val email = findViewById<EditText>(R.id.edit_email).text.toString()
                if(email.isEmpty()){
                    showToast("请输入收件邮箱")
                    return
                }

                val phone = findViewById<EditText>(R.id.edit_invoicePhone).text.toString()
                if(phone.isEmpty()){
                    showToast("请输入联系电话")
                    return
                }


                // Only the province code is checked; the city and area codes are sent as they are.
                if(invoiceAreaCode1.isNullOrEmpty()){
                    showToast("请选择区域")
                    return
                }

                val address = findViewById<EditText>(R.id.edit_invoiceAddress).text.toString()
                if(address.isEmpty()){
                    showToast("请输入详细地址")
                    return
                }

                params.put("licenseImg",licenseImg)
                params.put("licenseName",licenseName)
                params.put("licenseNumber",licenseNumber)
                params.put("invoiceType",invoiceType)
                params.put("contacts",contacts)
                params.put("address",address)
                params.put("email",email)
                params.put("phone",phone)

                params.put("areaCode1",invoiceAreaCode1)
                params.put("areaCode2",invoiceAreaCode2)
                params.put("areaCode3",invoiceAreaCode3)

                params.put("areaName1",invoiceAreaName1)
                params.put("areaName2",invoiceAreaName2)
                params.put("areaName3",invoiceAreaName3)

                // Builds the request from the checked values. id is null for a new entry, shopId
                // comes from the stored shop, and updateType is always "2".
                submitData._refreshData(
                    "id" to data?.id,
                    "shopId" to UserInfoManager.getStore()?.id,
                    "accountCode" to accountCode,
                    "accountName" to accountName,
                    "address" to address,
                    "areaCode1" to invoiceAreaCode1,
                    "areaCode2" to invoiceAreaCode2,
                    "areaCode3" to invoiceAreaCode3,
                    "areaName1" to invoiceAreaName1,
                    "areaName2" to invoiceAreaName2,
                    "areaName3" to invoiceAreaName3,
                    "companyAddress" to companyAddress,
                    "companyContacts" to companyContacts,
                    "contacts" to contacts,
                    "email" to email,
                    "invoiceType" to invoiceType,
                    "licenseImg" to licenseImg,
                    "licenseName" to licenseName,
                    "licenseNumber" to licenseNumber,
                    "phone" to phone,
                    "speciallyAuth" to speciallyAuth,
                    "updateType" to "2"
                )
            }

            // Opens the photo viewer with a one-item list holding the URI string of the bundled
            // sample image.
            R.id.iv_authDemo ->{
                Intents.internalStartActivity<PhotoViewActivity>(this,
                    "extra_data" to mutableListOf(_Uris.fromResource(this,R.drawable.ic_auth_demo).toString())
                )
            }

        }
    }

    /**
     * Only the first selected path is uploaded, and index, set before the picker opened, decides
     * its slot. An empty list would make first() throw.
     */
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        uploadData._refreshData(filePath.first())
    }

}
