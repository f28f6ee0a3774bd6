/*
 * Runs a points-exchange confirmation screen. It shows the single goods item passed in the intent,
 * lets the operator look up a member by mobile number, and submits an exchange of one unit. A
 * search checks the number and then sends the new-user check and the rule request side by side.
 * The new-user result either opens the store QR dialog or loads the member's addresses, and the
 * first address is shown. The rule result decides whether confirm is enabled, and confirm also
 * needs an address. All these callbacks and the address picker result share keyword and address,
 * and the submit sends whatever those fields hold when it fires.
 */
package com.syrazo.nestle.ui.integral

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.IntegralAddressEntity
import com.syrazo.nestle.entity.IntegralGoodsInfoEntity
import com.syrazo.nestle.entity.IntegralRuleEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TTFTextView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

class IntegralConfirmActivity : BaseActivity() {
    /**
     * Fetched only when the new-user check returns true. Its result opens the store share dialog
     * and returns the screen to the empty-member state.
     */
    lateinit var qrStoreData: LoadData<WxStoreEntity>

    /**
     * Fetched with the searched phone when the member is not new. Only the first entry of the list
     * is used.
     */
    lateinit var addressData: LoadData<List<IntegralAddressEntity>>
    private lateinit var isNewData: LoadData<Boolean>
    private lateinit var goods: IntegralGoodsInfoEntity
    private lateinit var ruleData: LoadData<IntegralRuleEntity>
    private lateinit var submitData: LoadData<Void>
    /**
     * The address sent on confirm. It is set from the first loaded address or from the picker
     * result, and cleared when the member has no addresses or is new. Confirm is refused while it
     * is null.
     */
    var address: IntegralAddressEntity? = null
    /**
     * Text of the last search attempt, assigned before the phone check runs. It is reused as the
     * phone for the address picker and as memberPhone in the submit request.
     */
    var keyword:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_confirm)
        // The goods must arrive under extra_data. initData reads it, so it is assigned before
        // initData runs.
        goods = intent?.getSerializableExtra("extra_data") as IntegralGoodsInfoEntity
        initView()
        initRequest()
        initData()
    }

    private fun initRequest() {
        ruleData = LoadData(Api.IntegralRule, this)
        ruleData._setOnLoadingListener(object : SimpleRequestListener<IntegralRuleEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<IntegralRuleEntity>
            ) {
                // A missing remaining limit is treated as unrestricted: the hint is hidden and
                // confirm is enabled.
                if (result.data?.residueLimit==null) {
                    findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_confirm).isEnabled = true
                }else{
                    // Non-numeric text falls back to 0.0. For example, "3" gives 3.0, which shows
                    // the count and enables confirm, while "0" or "abc" gives 0.0, which shows 0
                    // and disables it.
                    val count = result.data.residueLimit?.toDoubleOrNull()?:0.0
                    findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                    if (count>0){
                        // The positive case appends the server string unchanged, so a value like
                        // "2.5" appears as sent rather than rounded.
                        findViewById<TextView>(R.id.tv_hint).text = _Span.newSpan("此手机号还能兑换")
                            .append(result.data.residueLimit)
                            .setTextColor(Color.parseColor("#008FBE"))
                            .append("次")
                            .build()
                    }else{
                        findViewById<TextView>(R.id.tv_hint).text = _Span.newSpan("此手机号还能兑换")
                            .append("0")
                            .setTextColor(Color.parseColor("#008FBE"))
                            .append("次")
                            .build()
                    }
                    findViewById<TextView>(R.id.tv_confirm).isEnabled =( count >0)
                }
            }
        })
        addressData = LoadData<List<IntegralAddressEntity>>(Api.IntegralAddress, this)
        addressData._setOnLoadingListener(object : SimpleProgressRequestListener<List<IntegralAddressEntity>>(this) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<List<IntegralAddressEntity>>
            ) {
                // A null or empty list shows the empty state and clears address, so confirm is
                // refused until one is picked.
                if (result.data.isNullOrEmpty()) {
                    address = null
                    findViewById<LinearLayout>(R.id.layout_context).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_empty).setImageResource(R.drawable.ic_empty_address)
                    findViewById<TextView>(R.id.tv_empty).text = "此会员还未添加收货地址\n请先在小程序维护收货地址信息~"
                } else {
                    findViewById<LinearLayout>(R.id.layout_context).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
                    // Only the first returned address is displayed. The operator can replace it
                    // through the address picker.
                    address = result.data.firstOrNull()
                    updateAddress()
                }
            }
        })

        qrStoreData = LoadData<WxStoreEntity>(Api.WxStoreQR, this)
        qrStoreData._setOnLoadingListener(object : SimpleProgressRequestListener<WxStoreEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
                DialogUtils.showShareStore2(this@IntegralConfirmActivity, result.data)
                // A new member has no addresses to use, so the screen returns to the empty state
                // and any address from an earlier search is dropped.
                address = null
                findViewById<LinearLayout>(R.id.layout_context).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_empty).setImageResource(R.drawable.ic_empty)
                findViewById<TextView>(R.id.tv_empty).text = "暂无搜索会员信息"
            }
        })

        isNewData = LoadData(Api.IsNewUser, this)
        isNewData._setOnLoadingListener(object : SimpleProgressRequestListener<Boolean>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Boolean>) {
                // A new member gets the store code to register first; a member's addresses are loaded.
                if (result.data == true) qrStoreData._refreshData() else addressData._refreshData("phone" to keyword)
            }
        })
        submitData = LoadData(Api.IntegralExchange, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // On success it opens the result screen, reports RESULT_OK to the caller and
                // closes this screen.
                Intents.internalStartActivity(this@IntegralConfirmActivity, IntegralExchangeSuccessActivity::class.java)
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun initData() {
        // The cover is centre-cropped and then given 8 dp rounded corners. The same grey
        // background is used while loading, on error and when the URL is null.
        Glide.with(findViewById<ImageView>(R.id.iv_image))
            .load(goods.coverImageUrl?.refererUrl())
            .apply(
                RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(8.dp())
                    )
                )
                    .error(R.drawable.round_gray_8_bg)
                    .placeholder(R.drawable.round_gray_8_bg)
                    .fallback(R.drawable.round_gray_8_bg)
            )
            .into(findViewById<ImageView>(R.id.iv_image))

        findViewById<TextView>(R.id.tv_goodsName).text = goods.goodsName
        findViewById<TTFTextView>(R.id.tv_integral).text = goods.exchangeScore
        // Quantity is fixed at one and the cash part at zero, matching buyCount "1" in the submit
        // request.
        findViewById<TextView>(R.id.tv_count).text = "×1"
        findViewById<TTFTextView>(R.id.tv_amount).text ="¥0.00 + ${goods.exchangeScore}积分"
        findViewById<TTFTextView>(R.id.tv_total).text = "¥0.00 + ${goods.exchangeScore}积分"
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // The keyboard search action runs the same lookup as the search button but does not hide
        // the keyboard. Returning true consumes only the search action.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            //点击软键盘搜索按钮响应
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        Utils.checkEditCleanEye(findViewById<EditText>(R.id.edit_query), findViewById<ImageView>(R.id.iv_clean), null)
        // The screen starts in the empty-member state until a search returns addresses.
        findViewById<LinearLayout>(R.id.layout_context).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_empty).setImageResource(R.drawable.ic_empty)
        findViewById<TextView>(R.id.tv_empty).text = "暂无搜索会员信息"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search->{
                _EditTexts.hideInputMethod(findViewById<EditText>(R.id.edit_query))
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
            R.id.tv_confirm -> {
                // The rule result can enable confirm before any address has loaded, so this check
                // is what blocks a submit without one.
                if (address == null) {
                    showToast("请选择地址")
                    return
                }
                // Unit price and paid points are both the goods score because exactly one unit is
                // bought. The address text joins area names and street with no separator.
                submitData._refreshData("buyCount" to "1",
                    "goodsId" to goods.id,
                    "goodsName" to goods.goodsName,
                    "integralUnitPrice" to goods.exchangeScore,
                    "paymentIntegral" to goods.exchangeScore,
                    "memberAddressId" to address?.id,
                    "memberAddress" to (address?.areaNames + address?.address),
                    "memberId" to address?.memberId,
                    "memberName" to address?.contact,
                    "memberPhone" to keyword)
            }
            R.id.layout_address -> {
                // The picker lists addresses for the searched phone, so a search must come first.
                // Request code 22 is matched in onActivityResult.
                if (keyword.isNullOrBlank()) {
                    showToast("手机号不能为空")
                    return
                }
                Intents.internalStartActivityForResult(this,
                    IntegralAddressActivity::class.java, 22, arrayOf("extra_data" to keyword))
            }
        }
    }

    private fun refreshData() {
        // Both requests start only after the text passes the mobile-number check. The new-user
        // request sends it as code and the rule request as memberPhone. The two complete
        // independently, in either order.
        if (keyword.isNullOrBlank()) {
            showToast("手机号不能为空")
            return
        }
        if (!_Strings.isMobilePhone(keyword)) {
            showToast("手机号码输入错误")
            return
        }
        isNewData._refreshData("code" to keyword)
        ruleData._refreshData("memberPhone" to keyword)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 22) {
            // A picked address replaces the one shown from the loaded list.
            address = data?.getSerializableExtra("extra_data") as IntegralAddressEntity
            updateAddress()
        }
    }

    fun updateAddress() {
        address?.let {
            // An address with isDefault "1" gets a leading tag with an icon before the area and
            // street text.
            if (it.isDefault=="1") {
                findViewById<TextView>(R.id.tv_address).text = _Span.newSpan("默认")
                    .setImage(R.drawable.ic_order_address_default)
                    .append(" ${it.areaNames}${it.address}")
                    .build()
            } else {
                findViewById<TextView>(R.id.tv_address).text = "${it.areaNames}${it.address}"
            }
            // Contact name and the address's own phone are shown together, separated by spaces.
            findViewById<TextView>(R.id.tv_name).text = "${it.contact}      ${it.phone}"
        }
    }
}
