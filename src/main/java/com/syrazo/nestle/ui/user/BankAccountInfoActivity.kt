/*
 * Loads one bank account's details from Api.AccountInfo and fills the screen when the request
 * completes. bankType decides which section is shown: "1" shows the corporate layout with the
 * payment bank number. "2" shows the personal layout with ID number, phone and three photos, and
 * tapping a photo opens it in PhotoViewActivity. The account number, holder name and bank name are
 * filled for every loaded entity.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_account_bank_info.*

class BankAccountInfoActivity : BaseActivity() {
    private var id: String? = null
    private lateinit var infoData: LoadData<AccountInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_info)
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData<AccountInfoEntity>(Api.AccountInfo, this)
        // The listener is given this activity, and __onComplete is where the loaded entity is
        // written into the views.
        infoData._setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                val entity = result.data
                // A null entity skips all view updates, so the screen keeps its layout defaults.
                entity?.run {
                    // Any bankType other than "1" or "2" leaves both layout_public and
                    // layout_private untouched but still fills the three common fields below.
                    if (this.bankType == "1") {
                        tv_account.text = "对公账户"
                        tv_bankCode.text = this.paymentBankNumber
                        layout_public.visibility = View.VISIBLE
                        layout_private.visibility = View.GONE

                    } else if (this.bankType == "2") {
                        tv_account.text = "对私账户"
                        tv_idCard.text = this.idCardNumber
                        tv_phone.text = this.mobile
                        // Inside run, this is the entity, so the activity is captured here for the
                        // click handlers that start PhotoViewActivity.
                        val context = this@BankAccountInfoActivity
                        Glide.with(iv_faceFront)
                                .load(this.idCardFrontImage?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
                                .into(iv_faceFront)

                        iv_faceFront.setOnClickListener {
                            // The viewer receives a one-item list under "extra_data".
                            Intents.internalStartActivity(context, PhotoViewActivity::class.java, arrayOf<Pair<String, Any?>>("extra_data" to mutableListOf(this.idCardFrontImage)))
                        }
                        Glide.with(iv_faceBack)
                                .load(this.idCardBackImage?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
                                .into(iv_faceBack)

                        iv_faceBack.setOnClickListener {
                            Intents.internalStartActivity(context, PhotoViewActivity::class.java, arrayOf<Pair<String, Any?>>("extra_data" to mutableListOf(this.idCardBackImage)))
                        }
                        Glide.with(iv_image)
                                .load(this.personCardImage?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
                                .into(iv_image)

                        iv_image.setOnClickListener {
                            Intents.internalStartActivity(context, PhotoViewActivity::class.java, arrayOf<Pair<String, Any?>>("extra_data" to mutableListOf(this.personCardImage)))
                        }
                        layout_public.visibility = View.GONE
                        layout_private.visibility = View.VISIBLE
                    }
                    // These three fields are set after either branch, so they appear for both
                    // account types.
                    tv_bankNo.text = this.bankAccountCode
                    tv_bank.text = this.bankAccountName
                    tv_bankName.text = this.bankName
                }
            }

        })
        // The request is sent through _refreshData with the current id as its only parameter.
        infoData._refreshData("id" to id)
    }
}
