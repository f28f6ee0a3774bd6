/*
 * Drives a shop registration form. It fills the form from intent extras or a saved record, lets
 * the user pick areas, photos and related parties through dialogs and network lookups, then
 * validates everything on submit and posts one request. onCreate builds the views, then creates
 * one LoadData per endpoint, each with a listener built from this activity so results can flow
 * back into its public fields and views. Selection state lives in view isSelected flags and in
 * fields such as index, selectAddressIndex and the area codes, which later clicks and the submit
 * step read. initData can run twice, once from the intent and again after the logged-in lookup,
 * and each run overwrites the form.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.BannerNameEntity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.entity.RegisterParam
import com.syrazo.nestle.entity.SalesmanEntity
import com.syrazo.nestle.entity.ServiceEntity
import com.syrazo.nestle.entity.StoreListEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.store.MapAddressSelectActivity
import com.syrazo.nestle.widget.PasswordFilter
import com.syrazo.nestle.widget.UploadImageView
import com.syrazo.nestle.widget.dialog.AddressSelectDialog
import com.selsaza.core.entity.IdName
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Uris
import com.selsaza.core.widget.view._ImageView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject

/**
 * Most form state is held in view flags and texts rather than in fields, and the tv_submit branch
 * reads both, so a new input has to be wired into initView, onClick and, for saved records,
 * initData.
 */
class RegisterActivity : BaseActivity() {

    /**
     * Read only when tv_branch is selected at submit, where an empty value and "0" are both
     * rejected; initData sets it from chainId.
     */
    var storeMainId: String? = null      //所属总店id
    /**
     * Says which image the next upload result fills: 1 front photo, 2 inside photo,
     * 6 food licence, 10 invoice licence (then recognised), 11 authorisation file.
     */
    var index = 0
    /**
     * Shop area codes and names, written by initData and settable from outside the class. An empty
     * areaCode1 blocks submit, the service lookup and the map picker, and areaName2 is passed to
     * the map picker.
     */
    var areaCode1: String? = null
    var areaCode2: String? = null
    var areaCode3: String? = null
    var areaName1: String? = null
    var areaName2: String? = null
    var areaName3: String? = null
    /**
     * Null for a fresh registration; initData copies the saved record's id so that submit sends it
     * as "id".
     */
    var registerId: String? = null
    /**
     * Chosen salesman; submit sends both its id and name, and initData sets it only when the
     * record has a salesman name.
     */
    var salesman: IdName? = null

    /**
     * Invoice receiving area, kept apart from the shop area so the shared area dialog can fill
     * either one; submit requires invoiceAreaCode1 only when e-invoicing is open.
     */
    var invoiceAreaName1: String? = null
    var invoiceAreaName2: String? = null
    var invoiceAreaName3: String? = null
    var invoiceAreaCode1: String? = null
    var invoiceAreaCode2: String? = null
    var invoiceAreaCode3: String? = null

    /**
     * Both are optional picks except serviceName, which submit requires and whose id gates the
     * salesman lookup.
     */
    var bannerName: IdName? = null
    var serviceName: IdName? = null

    /**
     * Set only from the map picker result in onActivityResult and sent as lat and lng; they stay
     * null if the picker never returned OK.
     */
    var addressLatitude: String? = null   //纬度
    var addressLongitude: String? = null   //经度

    //    load data
    private lateinit var uploadData: LoadData<UploadEntity>
    lateinit var ocrData: LoadData<OCREntity>
    private lateinit var salesmanData: LoadData<SalesmanEntity>
    private lateinit var serviceData: LoadData<List<ServiceEntity>>
    private lateinit var bannerNameData: LoadData<List<BannerNameEntity>>
    private lateinit var submitData: LoadData<Void>
    private lateinit var storeData: LoadData<List<StoreListEntity>>
    private lateinit var areaDialog: AddressSelectDialog

    /**
     * Carries the phone, SMS code and business licence data from the previous screen. initData
     * replaces it with one rebuilt from the saved record, and submit reads userName, smsCode and
     * businessImage from it.
     */
    private var params: RegisterParam? = null

    //   选择地址 //0门店地址,1发票地址
    var selectAddressIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // params must be read before initView, which copies params.userName into tv_phone.
        params = intent?.getSerializableExtra("params") as? RegisterParam
        val entity: RegisterInfoEntity? = intent?.getSerializableExtra("extra_data") as? RegisterInfoEntity
        // initView runs first so its default clicks (single store, invoice open, type 1) are
        // applied and then overridden by the record's values in initData, not the other way round.
        initView()
        initRequest()

        // Fills the licence block from params, with the image URL passed through refererUrl before
        // Glide loads it. Submit later takes shopLicenseImg from params, not from this image view.
        if (params != null) {
            Glide.with(iv_business).load(params?.businessImage?.let { refererUrl(it) }).into(iv_business)
            tv_businessName.text = params?.companyName
            tv_businessCode.text = params?.companyCode
            tv_legalName.text = params?.legalName
        }

        // A record passed by the previous screen is restored at once; for a logged-in user, the
        // server record can overwrite it again once that request returns.
        if (entity != null) {
            initData(entity)
        }

    }

    /**
     * Creates one LoadData per endpoint and attaches its listener. Every later _refreshData or
     * _requestCache call in onClick depends on this having run first. Each listener receives the
     * activity so it can write results back into the form.
     */
    private fun initRequest() {
        bannerNameData = LoadData(Api.BannerName, this)
        bannerNameData._setOnLoadingListener(RegisterBannerNameListener(this))
        serviceData = LoadData(Api.ServiceName, this)
        serviceData._setOnLoadingListener(RegisterServiceListener(this))
        salesmanData = LoadData(Api.Salesman, this)
        salesmanData._setOnLoadingListener(RegisterSalesmanListener(this))

        //        上传文件
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(RegisterUploadListener(this))
//        识别营业执照, 传的是shopLicenseImg
        ocrData = LoadData(Api.RegisterOCR, this)
        ocrData._setOnLoadingListener(RegisterOcrListener(this))

        submitData = LoadData(Api.Register, this)
        submitData._setOnLoadingListener(RegisterSubmitListener(this))
        storeData = LoadData(Api.StoreList, this)
        storeData._setOnLoadingListener(RegisterStoreListListener(this))

        // On success this calls initData, which overwrites whatever the intent supplied.
        if (UserInfoManager.isLogin()) {
            // The request object is local to this method; its listener receives the request
            // itself, the activity and layout_context.
            val infoData = LoadData<RegisterInfoEntity>(Api.RegisterInfo, this)
            val contentView = layout_context
            infoData._setOnLoadingListener(RegisterInfoListener(infoData, this, contentView))
            infoData._refreshData()
        }
    }

    /**
     * Routes every clickable view to onClick, sets up the area dialog, the password fields and
     * scroll tracking, then clicks three options to set defaults. The performClick calls must come
     * after the listeners are set, or onClick would not run for them.
     */
    private fun initView() {
        iv_show.setOnClickListener(this)
        iv_show2.setOnClickListener(this)
        tv_area.setOnClickListener(this) //门店地址
        tv_address.setOnClickListener(this) //详细地址
        iv_storeHeader.setOnClickListener(this)//门店正面照
        iv_store.setOnClickListener(this)//门店内部
        iv_business.setOnClickListener(this)//营业执照

        tv_mainStore.setOnClickListener(this)//所属总店

        iv_foodLicenseImage.setOnClickListener(this)//食品许可证

        tv_invoiceType1.setOnClickListener(this)//一般纳税人
        tv_invoiceType2.setOnClickListener(this)

        tv_store.setOnClickListener(this)//超市
        tv_branch.setOnClickListener(this)//分店
        tv_single.setOnClickListener(this)//单体店
        tv_open.setOnClickListener(this)//开通
        tv_close.setOnClickListener(this)//不开通

        tv_retailerGroupType.setOnClickListener(this)
        tv_service.setOnClickListener(this)//所属服务商
        tv_salesman.setOnClickListener(this)//所属业务员
        tv_banner.setOnClickListener(this) //Banner

        tv_invoiceAddress.setOnClickListener(this)//发票收件地址
        iv_invoiceLicenseImg.setOnClickListener(this)//营业执照
        iv_invoiceSpeciallyAuth.setOnClickListener(this)//授权书


        //        submit
        tv_submit.setOnClickListener(this)
        tv_agree_1.setOnClickListener(this)
        tv_agree_2.setOnClickListener(this)
        tv_agree_3.setOnClickListener(this)
        tv_agree_4.setOnClickListener(this)

        tv_protocol_1.setOnClickListener(this)
        tv_protocol_2.setOnClickListener(this)
        tv_protocol_3.setOnClickListener(this)
        tv_protocol_4.setOnClickListener(this)
        iv_authDemo.setOnClickListener(this)

        // One dialog serves both addresses. selectAddressIndex, set just before showSelect,
        // decides whether the pick goes to the shop area (0) or, for any other value, the invoice area.
        areaDialog = AddressSelectDialog(this).apply {
            setListener(RegisterAreaSelectListener(this@RegisterActivity))
        }

        // initData later overwrites this with the saved record's userName.
        tv_phone.text = params?.userName

        initScroll()
        // Both password fields get the eye toggle through Utils and the same PasswordFilter; the
        // show and hide switching happens in the iv_show and iv_show2 branches of onClick.
        Utils.checkEditCleanEye(edit_pwd, null, iv_show)
        Utils.checkEditCleanEye(edit_pwd2, null, iv_show2)
        edit_pwd.filters = arrayOf(PasswordFilter())
        edit_pwd2.filters = arrayOf(PasswordFilter())

        // Defaults: single store (layout_store hidden), e-invoice open (layout_31 shown) and
        // invoice type 1 (layout_32 and layout_33 hidden). These clicks go through onClick, so the
        // same visibility rules apply as for a user tap.
        tv_single.performClick()
        tv_open.performClick()
        tv_invoiceType1.performClick()
    }

    /**
     * Copies a saved registration record into fields and views and, depending on status, shows a
     * message or locks the form. Shop type and invoice options are restored with performClick, so
     * the same visibility changes happen as for a tap; values that match no branch leave the
     * earlier selection in place.
     */
    fun initData(it: RegisterInfoEntity) {
        //                刷新页面
        registerId = it.id
        // Rebuilds params from the record so submit sends this record's phone, SMS code and
        // licence data instead of what the intent carried.
        params = RegisterParam(it.userName, it.smsCode, it.shopLicenseImg, it.shopLicenseName, it.shopLicenseNumber, it.legalPersonName)
        // The retailer group type row is shown only for a saved record, but submit reads
        // tv_retailerGroupType's text either way.
        layout_retailerGroupType.visibility = View.VISIBLE
        tv_retailerGroupType.text = it.retailerGroupTypeDetailName
//                所属服务商
        if (!it.serviceName.isNullOrEmpty()) {
            serviceName = IdName(it.serviceId, it.serviceName)
            tv_service.text = it.serviceName
        }
//                所属业务员
        if (!it.salesmanName.isNullOrEmpty()) {
            salesman = IdName(it.salesmanId, it.salesmanName)
            tv_salesman.text = it.salesmanName
        }
//                banner
        if (!it.bannerName.isNullOrEmpty()) {
            bannerName = IdName(it.bannerId, it.bannerName)
            tv_banner.text = it.bannerName
        }

        areaName1 = it.areaName1
        areaName2 = it.areaName2
        areaName3 = it.areaName3
        areaCode1 = it.areaCode1
        areaCode2 = it.areaCode2
        areaCode3 = it.areaCode3
        storeMainId = it.chainId
        tv_mainStore.text = it.chainName
        edit_name.setText(it.contacts)
        tv_phone.text = it.userName
        // Both password fields are refilled, so a resubmitted form passes the equality check
        // unless the user edits only one of them.
        edit_pwd.setText(it.password)
        edit_pwd2.setText(it.confirmPassword)
        edit_storeName.setText(it.shopName)

        tv_area.text = it.areaName1 + " " + it.areaName2 + " " + it.areaName3
        tv_address.text = it.address
        iv_storeHeader.loadUrlImage(it.shopHeaderImg)
        iv_store.loadUrlImage(it.shopInsideImg)
        Glide.with(iv_business).load(it.shopLicenseImg?.let { url -> refererUrl(url) }).into(iv_business)
        tv_businessName.text = it.shopLicenseName
        tv_businessCode.text = it.shopLicenseNumber
        tv_legalName.text = it.legalPersonName

        // A stored count of "0" is shown as empty because submit accepts an empty field but
        // rejects 0. "0" would fail the toIntOrNull ?: 0 <= 0 check, while "" skips the check.
        if (it.milkNum == "0") {
            edit_milkNum.setText("")
        } else {
            edit_milkNum.setText(it.milkNum)
        }

        if (it.memberNum == "0") {
            edit_memberNum.setText("")
        } else {
            edit_memberNum.setText(it.memberNum)
        }


        // Shop types "1", "2" and "3" click the matching option. Any other value keeps the
        // single-store default from initView, or the choice from an earlier initData run.
        if (it.shopType == "1") {//超市
            tv_store.performClick()
        } else if (it.shopType == "2") {//分店
            tv_branch.performClick()
        } else if (it.shopType == "3") {//单体
            tv_single.performClick()
        }

        // Only "1" opens invoicing. Null or any other value clicks tv_close, which hides layout_31
        // and makes submit send isOpenVote "0".
        if (it.isOpenVote == "1") {//开通电子发票
            tv_open.performClick()
        } else {
            tv_close.performClick()
        }
        iv_foodLicenseImage.loadUrlImage(it.foodLicenseImage)
        val invoice = it.invoice
        if (invoice != null) {
            // Any invoiceType other than "1", null included, selects type 2. That shows layout_32
            // and layout_33 and adds the authorisation and bank account checks at submit.
            if (invoice.invoiceType == "1") {
                tv_invoiceType1.performClick()
            } else {
                tv_invoiceType2.performClick()
            }
            // The invoice address, images and texts are restored only when the invoice id is
            // neither null nor "0"; otherwise only the type is set and the invoice fields keep
            // their current content.
            if (invoice.id != null && invoice.id != "0") {
                invoiceAreaName1 = invoice.areaName1
                invoiceAreaName2 = invoice.areaName2
                invoiceAreaName3 = invoice.areaName3
                invoiceAreaCode1 = invoice.areaCode1
                invoiceAreaCode2 = invoice.areaCode2
                invoiceAreaCode3 = invoice.areaCode3
                tv_invoiceAddress.text = invoice.areaName1 + " " + invoice.areaName2 + " " + invoice.areaName3

                iv_invoiceLicenseImg.loadUrlImage(invoice.licenseImg)
                iv_invoiceSpeciallyAuth.loadUrlImage(invoice.speciallyAuth)
                edit_invoiceLicenseName.setText(invoice.licenseName)
                edit_invoiceCompanyAddress.setText(invoice.companyAddress)
                edit_invoiceCompanyContacts.setText(invoice.companyContacts)
                edit_invoiceAccountName.setText(invoice.accountName)
                edit_invoiceAccountCode.setText(invoice.accountCode)

                edit_invoiceContacts.setText(invoice.contacts)
                edit_invoiceLicenseCode.setText(invoice.licenseNumber)
                edit_invoicePhone.setText(invoice.phone)
                edit_invoiceAddress.setText(invoice.address)
                edit_email.setText(invoice.email)
            }
        }


        // Status picks the message. Values not listed, such as 1 or 6, leave tv_errorMessage as it
        // was. Only the waiting-for-activation group also disables inputs and the submit button.
        when (it.status) {
            0//禁用
            -> {
                tv_errorMessage.text = "账户已禁用"
                tv_errorMessage.visibility = View.VISIBLE
            }
            2//平台审核中
            -> {
                tv_errorMessage.text = "平台审核中，请耐心等待"
                tv_errorMessage.visibility = View.VISIBLE
            }
            // Status 3 shows the server's own message unchanged.
            3
            -> {
                tv_errorMessage.text = it.message
                tv_errorMessage.visibility = View.VISIBLE
            }

            // With tv_submit disabled, its onClick branch cannot be reached, so the locked values
            // cannot be sent again from this screen.
            4, 7, 8, 9, 10, 11//待开通
            -> {
                tv_errorMessage.text = "待开通，请耐心等待"
                tv_errorMessage.visibility = View.VISIBLE
                //                        锁定所有输入框不可编辑
                edit_name.isEnabled = false
                tv_phone.isEnabled = false
                edit_pwd.isEnabled = false
                edit_pwd2.isEnabled = false
                edit_storeName.isEnabled = false
                tv_area.isEnabled = false
                tv_address.isEnabled = false
                iv_storeHeader.isEnabled = false
                iv_store.isEnabled = false
                iv_business.isEnabled = false
                iv_foodLicenseImage.isEnabled = false
                tv_open.isEnabled = false
                tv_close.isEnabled = false
                tv_store.isEnabled = false
                tv_branch.isEnabled = false
                tv_single.isEnabled = false
                tv_mainStore.isEnabled = false
                edit_memberNum.isEnabled = false
                edit_milkNum.isEnabled = false

                tv_invoiceType1.isEnabled = false
                tv_invoiceType2.isEnabled = false
                iv_invoiceLicenseImg.isEnabled = false
                iv_invoiceSpeciallyAuth.isEnabled = false

                edit_invoiceLicenseName.isEnabled = false
                edit_invoiceCompanyAddress.isEnabled = false
                edit_invoiceCompanyContacts.isEnabled = false
                edit_invoiceAccountName.isEnabled = false
                edit_invoiceAccountCode.isEnabled = false

                edit_invoiceContacts.isEnabled = false
                edit_invoiceLicenseCode.isEnabled = false
                edit_invoicePhone.isEnabled = false
                edit_invoiceAddress.isEnabled = false
                tv_submit.isEnabled = false
            }

            // nullOrEmptyHint receives the server message, with the fixed failure text as its
            // second argument.
            5, 12//开通失败
            -> {
                tv_errorMessage.text = nullOrEmptyHint(it.message, "开通失败")
                tv_errorMessage.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Highlights the step tabs as the form scrolls; a section counts as reached once scrollY is
     * within offset of its top. For example, with layout_2 at top 1200 and an offset of 45, tab_2
     * and dash_line1 light up from scrollY 1155, and scrolling back above that clears them.
     */
    private fun initScroll() {
        val offset = dp(15)
//        滑动监听
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY >= layout_3.getTop() - offset) {
                // The isSelected guards keep each scroll event from reapplying the same state, so
                // the views change only when the section changes.
                if (!tab_3.isSelected) {
                    tab_2.isSelected = true
                    tab_3.isSelected = true
                    dash_line1.isSelected = true
                    dash_line2.isSelected = true
                }
            } else if (scrollY >= layout_2.getTop() - offset) {
                if (!tab_2.isSelected) {
                    tab_2.isSelected = true
                    tab_3.isSelected = false
                    dash_line1.isSelected = true
                    dash_line2.isSelected = false
                } else if (tab_3.isSelected) {
                    tab_3.isSelected = false
                    dash_line2.isSelected = false
                }
            } else {
                if (tab_2.isSelected) {
                    tab_2.isSelected = false
                    tab_3.isSelected = false
                    dash_line1.isSelected = false
                    dash_line2.isSelected = false
                }
            }
        })

        // tab_1 is set once here and the scroll listener never touches it, so the first step
        // always shows as reached.
        tab_1.isSelected = true
    }

    /**
     * Handles every click registered in initView. Option rows store their state in isSelected,
     * photo taps set index before selectPhoto, lookups call the matching LoadData, and tv_submit
     * validates and posts.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit//提交
            -> {
                // Validation runs top to bottom and stops at the first failure with a toast, so
                // the user sees one problem at a time in form order. The agreement checks come
                // last, after every field.
                val name = edit_name.text.toString() //联系人
                if (name.isBlank()) {
                    showToast("请输入联系人")
                    return
                }

                val password = edit_pwd.text.toString()
                if (password.isBlank()) {
                    showToast("请输入密码")
                    return
                }
                if (!Utils.checkPwd(password)) {
                    showToast("密码至少10个字符，必须包含大、小写字母和数字")
                    return
                }
                // The strength rule goes through Utils.checkPwd on the first field only, and here
                // only equality is checked. The same value is then sent as both password and
                // confirmPassword.
                val password2 = edit_pwd2.text.toString()
                if (password != password2) {
                    showToast("输入的两次密码不一致")
                    return
                }

                val storeName = edit_storeName.text.toString() //门店名称
                if (storeName.isEmpty()) {
                    showToast("请输入门店名称")
                    return
                }
                if (areaCode1.isNullOrEmpty()) {
                    showToast("请选择门店区域")
                    return
                }
                // Must be longer than 5 characters and not all digits. A 5-character value is
                // rejected by the length check, and "1234567" is rejected by isDigitsOnly.
                val address = tv_address.text.toString() //详细地址
                if (address.isEmpty()) {
                    showToast("请选择详细地址")
                    return
                }
                if (address.length <= 5) {
                    showToast("请输入完整详细地址")
                    return
                }
                if (TextUtils.isDigitsOnly(address)) {
                    showToast("详细地址输入有误")
                    return
                }
//                门店类型
                val shopType: String
                // The three type options are kept exclusive by their click branches, so the first
                // selected one decides. chainId stays null unless the type is branch ("2").
                var chainId: String? = null
                //                门店类型： 1 超市, 2 分店, 3 单体店
                if (tv_store.isSelected) { //超市
                    shopType = "1"
                } else if (tv_branch.isSelected) { //分店
                    shopType = "2"
                    if (storeMainId.isNullOrEmpty()) {
                        showToast("请选择所属总店")
                        return
                    } else if (storeMainId == "0") {
                        showToast("请选择所属总店")
                        return
                    } else {
                        chainId = storeMainId
                    }
                } else if (tv_single.isSelected) { //单体店
                    shopType = "3"
                } else {
                    showToast("请选择门店类型")
                    return
                }

                // The imageUrl of an upload view is what submit sends; an image counts as missing
                // while it is null or empty.
                val shopHeaderImg = iv_storeHeader.imageUrl
                if (shopHeaderImg.isNullOrEmpty()) {
                    showToast("请上传门店正面照")
                    return
                }

                // Sent as shown, even when the row is hidden and the text is empty.
                val retailerGroupTypeDetailName = tv_retailerGroupType.text.toString()

                if (serviceName == null) {
                    showToast("请选择所属服务商")
                    return
                }

                val shopInsideImg = iv_store.imageUrl
                if (shopInsideImg.isNullOrEmpty()) {
                    showToast("请上传门店内部照")
                    return
                }

                // Optional, but when given it must parse to a positive Int. The elvis binds
                // tighter than <=, so "abc", "-3", "0" and values beyond Int range (toIntOrNull
                // gives null, then 0) are all rejected, while "12" passes. The raw text is sent,
                // not the number.
                val memberNum = edit_memberNum.text.toString() //门店会员
                if (memberNum.isNotEmpty()) {
                    if (memberNum.toIntOrNull() ?: 0 <= 0) {
                        showToast("门店会员数请输入正整数")
                        return
                    }
                }

                val milkNum = edit_milkNum.text.toString() //奶粉容量

                if (milkNum.isNotEmpty()) {
                    if (milkNum.toIntOrNull() ?: 0 <= 0) {
                        showToast("奶粉年容量请输入正整数")
                        return
                    }
                }

                // The food licence is required whatever the shop type or invoice choice.
                val foodLicenseImage = iv_foodLicenseImage.imageUrl //食品许可证
                if (foodLicenseImage.isNullOrEmpty()) {
                    showToast("请上传食品许可证")
                    return
                }

                // Taken from params, which the intent or initData set, so it reflects the licence
                // passed in rather than the image shown in iv_business.
                val shopLicenseImg = params?.businessImage
                if (shopLicenseImg.isNullOrEmpty()) {
                    showToast("请上传主体营业执照")
                    return
                }
                val shopLicenseName = tv_businessName.text.toString() //营业执照名称
                if (shopLicenseName.isEmpty()) {
                    showToast("请输入营业执照")
                    return
                }
                val shopLicenseNumber = tv_businessCode.text.toString() //营业执照统一社会信用代码
                if (shopLicenseNumber.isEmpty()) {
                    showToast("请输入营业执照编号")
                    return
                }

                val legalPersonName = tv_legalName.text.toString() //法人姓名
                if (legalPersonName.isEmpty()) {
                    showToast("请输入法人姓名")
                    return
                }
                // Stays empty when invoicing is off, but is still sent under "invoice".
                val invoice: JSONObject = JSONObject()

                // Invoice fields are checked only while tv_open is selected. The type-2 branch
                // checks and puts its five extra keys first, then the shared fields below are
                // checked.
                val isOpenVote: String
                if (tv_open.isSelected) {
                    isOpenVote = "1"
                    val invoiceLicenseImg = iv_invoiceLicenseImg.imageUrl //营业执照
                    if (invoiceLicenseImg.isNullOrEmpty()) {
                        showToast("请上传开票主体营业执照")
                        return
                    }
                    val invoiceLicenseName = edit_invoiceLicenseName.text.toString() //营业执照名称
                    if (invoiceLicenseName.isEmpty()) {
                        showToast("请输入营业执照名称")
                        return
                    }
                    val invoiceLicenseCode = edit_invoiceLicenseCode.text.toString() //营业执照统一社会信用代码
                    if (invoiceLicenseCode.isEmpty()) {
                        showToast("请输入营业执照编号")
                        return
                    }

                    // The if expression yields "2" or "1"; a return inside it leaves onClick
                    // entirely, not just the expression.
                    val invoiceType = //发票类型
                            if (tv_invoiceType2.isSelected) {
                                val speciallyAuth = iv_invoiceSpeciallyAuth.imageUrl //授权文件
                                if (speciallyAuth.isNullOrEmpty()) {
                                    showToast("请上传授权文件")
                                    return
                                }

                                val invoiceCompanyAddress = edit_invoiceCompanyAddress.text.toString() //单位地址
                                if (invoiceCompanyAddress.isEmpty()) {
                                    showToast("请输入单位地址")
                                    return
                                }

                                val invoiceCompanyContacts = edit_invoiceCompanyContacts.text.toString() //单位电话
                                if (invoiceCompanyContacts.isEmpty()) {
                                    showToast("请输入单位联系电话")
                                    return
                                }
                                val invoiceAccountName = edit_invoiceAccountName.text.toString() //开户名称
                                if (invoiceAccountName.isEmpty()) {
                                    showToast("请输入开户账户名")
                                    return
                                }

                                val invoiceAccountCode = edit_invoiceAccountCode.text.toString() //银行账号
                                if (invoiceAccountCode.isEmpty()) {
                                    showToast("请输入账号")
                                    return
                                }
                                invoice.put("accountCode", invoiceAccountCode)
                                invoice.put("accountName", invoiceAccountName)
                                invoice.put("companyAddress", invoiceCompanyAddress)
                                invoice.put("companyContacts", invoiceCompanyContacts)
                                invoice.put("speciallyAuth", speciallyAuth)
                                "2"
                            } else {
                                "1"
                            }

                    val invoiceContacts = edit_invoiceContacts.text.toString() //发票收件人
                    if (invoiceContacts.isEmpty()) {
                        showToast("请输入发票收件人")
                        return
                    }

                    // Email has no check and is sent even when empty.
                    val email = edit_email.text.toString() //邮箱
                    val invoicePhone = edit_invoicePhone.text.toString() //联系电话
                    if (invoicePhone.isEmpty()) {
                        showToast("请输入联系电话")
                        return
                    }

                    // The invoice area comes from the shared dialog. Only invoiceAreaCode1 is
                    // checked, and all six area values are put as they are.
                    if (invoiceAreaCode1.isNullOrEmpty()) {
                        showToast("请选择区域")
                        return
                    }

                    val invoiceAddress: String = edit_invoiceAddress.text.toString() //详细地址
                    if (invoiceAddress.isEmpty()) {
                        showToast("请输入详细地址")
                        return
                    }

                    invoice.put("licenseImg", invoiceLicenseImg)
                    invoice.put("licenseName", invoiceLicenseName)
                    invoice.put("licenseNumber", invoiceLicenseCode)
                    invoice.put("invoiceType", invoiceType)
                    invoice.put("contacts", invoiceContacts)
                    invoice.put("address", invoiceAddress)
                    invoice.put("email", email)
                    invoice.put("phone", invoicePhone)
                    invoice.put("areaCode1", invoiceAreaCode1) //省编码
                    invoice.put("areaCode2", invoiceAreaCode2) //市编码
                    invoice.put("areaCode3", invoiceAreaCode3) //区编码
                    invoice.put("areaName1", invoiceAreaName1) //省
                    invoice.put("areaName2", invoiceAreaName2) //市
                    invoice.put("areaName3", invoiceAreaName3) //区
                } else {
                    isOpenVote = "0"
                }

                // Each of the four agreements must be toggled on; the toast names the protocol
                // using its link's text.
                if (!tv_agree_1.isSelected) {
                    showToast("请阅读并同意${tv_protocol_1.text}")
                    return
                }
                if (!tv_agree_2.isSelected) {
                    showToast("请阅读并同意${tv_protocol_2.text}")
                    return
                }
                if (!tv_agree_3.isSelected) {
                    showToast("请阅读并同意${tv_protocol_3.text}")
                    return
                }
                if (!tv_agree_4.isSelected) {
                    showToast("请阅读并同意${tv_protocol_4.text}")
                    return
                }
                // Sends every collected value as key pairs. registerId is null for a new
                // registration, chainId is null unless the type is branch, and lat and lng are
                // null if the map picker never returned OK.
                submitData._refreshData(
                        "id" to registerId,
                        "contacts" to name,//--联系人
                        "userName" to params?.userName,//--手机号(用户名)
                        "confirmPassword" to password,//--确认密码
                        "password" to password,//--密码
                        "smsCode" to params?.smsCode,//--验证码
                        "shopName" to storeName,//--门店名称
                        "memberNum" to memberNum, //--门店会员数量
                        "milkNum" to milkNum,//--奶粉年度容量

                        "shopType" to shopType, //门店类型： 1 超市, 2 分店, 3 单体店
                        "chainId" to chainId,//所属总店id
                        "areaCode1" to areaCode1,//省id
                        "areaCode2" to areaCode2,//市id
                        "areaCode3" to areaCode3,//区id
                        "areaName1" to areaName1,//省
                        "areaName2" to areaName2,//市
                        "areaName3" to areaName3,//区
                        "lat" to addressLatitude,//纬度
                        "lng" to addressLongitude,//经度
                        "address" to address,//--详细地址

                        "foodLicenseImage" to foodLicenseImage,//--食品许可证
                        "shopHeaderImg" to shopHeaderImg,//--门店正面照
                        "shopInsideImg" to shopInsideImg,//--门店内部照
                        "shopLicenseImg" to shopLicenseImg,//--营业执照图片
                        "shopLicenseName" to shopLicenseName,//--营业执照名称
                        "shopLicenseNumber" to shopLicenseNumber,//--营业执照统一社会信用代码
                        "legalPersonName" to legalPersonName,//--法人姓名

                        "isOpenVote" to isOpenVote,//--是否开通开票
                        "invoice" to invoice,

                        "retailerGroupTypeDetailName" to retailerGroupTypeDetailName, //零售客户类型

                        "bannerName" to bannerName?.name,
                        "bannerId" to bannerName?.id,
                        "serviceId" to serviceName?.id,
                        "salesmanId" to salesman?.id,
                        "salesmanName" to salesman?.name
                )
            }

            R.id.iv_show//密码
            -> {
                // The icon's isSelected flag is the only record of visibility; each tap flips it
                // and shows or hides the password to match.
                iv_show.isSelected = !iv_show.isSelected
                if (iv_show.isSelected) {
                    _EditTexts.showPassword(edit_pwd)
                } else {
                    _EditTexts.hidePassword(edit_pwd)
                }
            }
            R.id.iv_show2//密码
            -> {
                iv_show2.isSelected = !iv_show2.isSelected
                if (iv_show2.isSelected) {
                    _EditTexts.showPassword(edit_pwd2)
                } else {
                    _EditTexts.hidePassword(edit_pwd2)
                }
            }

//            门店正面照
            R.id.iv_storeHeader -> {
                // index must be set before selectPhoto because the upload starts later in
                // onSelectPhotoForResult, and the result handler reads index at that point.
                index = 1
                selectPhoto()
            }

//            门店内部
            R.id.iv_store -> {
                index = 2
                selectPhoto()
            }

//            授权书示例
            R.id.iv_authDemo -> {
                // Opens the photo viewer with a one-item list holding the URI of the bundled demo
                // drawable.
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, "extra_data" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_auth_demo).toString()))
            }

//            所属服务商
            R.id.tv_service -> {
                // Providers are looked up by the shop area, so the shop area must be chosen first;
                // the request also carries status "1".
                if (areaCode1.isNullOrEmpty()) {
                    showToast("请选择门店归属区域")
                    return
                }
                serviceData._refreshData("areaCode1" to areaCode1, "areaCode2" to areaCode2, "areaCode3" to areaCode3, "status" to "1")
            }

//            banner
            R.id.tv_banner -> {
                // Has no precondition; the list result is handled by RegisterBannerNameListener.
                bannerNameData._refreshData()
            }

//        打开业务员列表
            R.id.tv_salesman -> {
                // Salesmen are looked up by the chosen provider's id, so a provider must be picked
                // first.
                if (serviceName?.id.isNullOrEmpty()) {
                    showToast("请选择服务商")
                    return
                }
                salesmanData._refreshData("serviceProviderId" to serviceName?.id)
            }

//            所属总店
            R.id.tv_mainStore -> {
                // Asks with shopType "1"; the result goes to RegisterStoreListListener, and
                // storeMainId is what submit reads for a branch.
                storeData._requestCache("shopType" to "1")
            }

//            超市
            R.id.tv_store -> {
                // Each of these three branches leaves exactly one type selected, and only the
                // branch type shows layout_store.
                tv_store.isSelected = true
                tv_branch.isSelected = false
                tv_single.isSelected = false
                layout_store.visibility = View.GONE
            }

//            分店
            R.id.tv_branch -> {
                tv_store.isSelected = false
                tv_branch.isSelected = true
                tv_single.isSelected = false
                layout_store.visibility = View.VISIBLE
            }

//            单体
            R.id.tv_single -> {
                tv_store.isSelected = false
                tv_branch.isSelected = false
                tv_single.isSelected = true
                layout_store.visibility = View.GONE
            }

//            开通
            R.id.tv_open -> {
                // layout_31 visibility follows this choice, but submit decides whether to check
                // invoice fields from tv_open.isSelected, not from the layout.
                tv_open.isSelected = true
                tv_close.isSelected = false
                layout_31.visibility = View.VISIBLE
            }
//            不开通
            R.id.tv_close -> {
                tv_open.isSelected = false
                tv_close.isSelected = true
                layout_31.visibility = View.GONE
            }

//            一般纳税人
            R.id.tv_invoiceType1 -> {
                // Type 1 hides layout_32 and layout_33, and submit then skips their fields; their
                // text stays and reappears if type 2 is picked again.
                tv_invoiceType1.isSelected = true
                tv_invoiceType2.isSelected = false
                layout_32.visibility = View.GONE
                layout_33.visibility = View.GONE
            }

            R.id.tv_invoiceType2 -> {
                tv_invoiceType1.isSelected = false
                tv_invoiceType2.isSelected = true
                layout_32.visibility = View.VISIBLE
                layout_33.visibility = View.VISIBLE
            }

//            协议
            R.id.tv_agree_1 -> {
                // Each agreement toggles on and off, and submit reads only isSelected.
                tv_agree_1.isSelected = !tv_agree_1.isSelected
            }
            R.id.tv_agree_2 -> {
                tv_agree_2.isSelected = !tv_agree_2.isSelected
            }
            R.id.tv_agree_3 -> {
                tv_agree_3.isSelected = !tv_agree_3.isSelected
            }
            R.id.tv_agree_4 -> {
                tv_agree_4.isSelected = !tv_agree_4.isSelected
            }

            R.id.tv_protocol_1 -> { //隐私政策
                // Each protocol link opens WebActivity in article mode, with a title and an id as
                // extras.
                Intents.internalStartActivity(this, WebActivity::class.java, "extra_mode" to "article", Intent.EXTRA_TITLE to "隐私政策", "EXTRA-ID" to "2")
            }

            R.id.tv_protocol_2 -> { //协议
                Intents.internalStartActivity(this, WebActivity::class.java, "extra_mode" to "article", Intent.EXTRA_TITLE to "平台服务协议", "EXTRA-ID" to "1")
            }

            R.id.tv_protocol_3 -> { //协议
                Intents.internalStartActivity(this, WebActivity::class.java, "extra_mode" to "article", Intent.EXTRA_TITLE to "客户信息保护承诺书", "EXTRA-ID" to "16")
            }

            R.id.tv_protocol_4 -> { //协议
                Intents.internalStartActivity(this, WebActivity::class.java, "extra_mode" to "article", Intent.EXTRA_TITLE to "产品销售合同", "EXTRA-ID" to "17")
            }

//            门店地址
            R.id.tv_area -> {
                selectAddressIndex = 0
                areaDialog.showSelect()
            }
//            发票地址
            R.id.tv_invoiceAddress -> {
                selectAddressIndex = 1
                areaDialog.showSelect()
            }
//            食品许可证
            R.id.iv_foodLicenseImage -> {
                // Uses the same upload flow as the shop photos, with index 6 marking the food
                // licence.
                index = 6
                selectPhoto()
            }

//            法人身份证人面
            R.id.iv_faceFront -> {
                index = 8
                selectPhoto()
            }
//            法人身份证国徽面
            R.id.iv_faceBack -> {
                index = 9
                selectPhoto()
            }

//            门店地址
            R.id.tv_address -> {
                // The map picker needs the shop area first; it gets areaName2 as extra_data and
                // the store name as the title keyword. Its result comes back in onActivityResult
                // under request code 100.
                if (areaCode1.isNullOrEmpty()) {
                    showToast("请选择门店所属省市区")
                    return
                }
                val keyword = edit_storeName.text.toString()
                Intents.internalStartActivityForResult(this, MapAddressSelectActivity::class.java, 100, "extra_data" to areaName2, Intent.EXTRA_TITLE to keyword)
            }

//            发票营业执照
            R.id.iv_invoiceLicenseImg -> {
                index = 10
                selectPhoto()
            }
//            授权文件
            R.id.iv_invoiceSpeciallyAuth -> {
                index = 11
                selectPhoto()
            }
        }
    }

    /**
     * Uploads only the first chosen path, and the result listener uses the index set by the click
     * that started the pick. An empty list would make first() throw NoSuchElementException.
     */
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        uploadData._refreshData(filePath.first())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so backing out of the map picker keeps the
        // earlier address and coordinates.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        // 100 is the request code used by the tv_address branch. Longitude comes back under "lon"
        // and is sent later as "lng". If data is null, all three values become null.
        if (100 == requestCode) {
            addressLatitude = data?.getStringExtra("lat")
            addressLongitude = data?.getStringExtra("lon")
            tv_address.text = data?.getStringExtra("address")
        }
    }
}
