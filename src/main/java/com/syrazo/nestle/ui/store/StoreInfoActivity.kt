/*
 * Shows the current store's registration details, read from UserInfoManager.INSTANCE.store:
 * contact name, phone number, legal person name and three images with rounded corners. Tapping an
 * image opens PhotoViewActivity with that image, and tapping iv_show switches the phone number
 * between masked and full. If the store or its registerInfo is null, nothing is filled in and no
 * taps are handled.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.activity_store_info.*

/**
 * Description:门店信息
 */
class StoreInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)

        // Must follow setContentView, because the synthetic view properties look up views in the
        // inflated layout.
        initView()
    }

    private fun initView() {
        // If store or registerInfo is null the whole block is skipped, so the views keep their
        // layout defaults and no click listeners are set.
        val registerInfo = UserInfoManager.INSTANCE.store?.registerInfo

        registerInfo?.let {
            tv_name.text = it.contacts
            // Phone number is shown masked by default
            tv_phone.text = it.userName.nullOrEmptyHint(UserInfoManager.INSTANCE.store?.userName)?.let { name -> _Strings.hideMiddleText(name, 3, "****", 4) } ?: ""
            tv_legalName.text = it.legalPersonName

            // Each image URL goes through refererUrl. A null URL reaches Glide as a null model,
            // and all three images get 6dp rounded corners.
            Glide.with(iv_storeFront).load(it.shopHeaderImg?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(6.dp())))
                    .into(iv_storeFront)
            Glide.with(iv_storeBack).load(it.shopInsideImg?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(6.dp())))
                    .into(iv_storeBack)
            Glide.with(iv_business).load(it.shopLicenseImg?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(6.dp())))
                    .into(iv_business)

            // The activity itself is the listener, so all four taps are routed to onClick below.
            iv_business.setOnClickListener(this)
            iv_storeFront.setOnClickListener(this)
            iv_storeBack.setOnClickListener(this)
            iv_show.setOnClickListener(this)
        }
    }

    // registerInfo is read again on every tap instead of being captured in initView, so taps use
    // the store data current at that moment.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_business -> {
                UserInfoManager.INSTANCE.store?.registerInfo?.run {
                    // The single image URL is wrapped in a one-item list under the "extra_data"
                    // key.
                    Intents.internalStartActivity(this@StoreInfoActivity, PhotoViewActivity::class.java, "extra_data" to mutableListOf(shopLicenseImg))
                }
            }
            R.id.iv_show -> {
                // The selected state is the toggle. It starts unselected, which matches the masked
                // text set in initView, and selected shows the full number.
                iv_show.isSelected = !iv_show.isSelected

                UserInfoManager.INSTANCE.store?.registerInfo?.run {
                    if (iv_show.isSelected) tv_phone.text = userName.nullOrEmptyHint(UserInfoManager.INSTANCE.store?.userName)
                    else tv_phone.text = userName.nullOrEmptyHint(UserInfoManager.INSTANCE.store?.userName)?.let { _Strings.hideMiddleText(it, 3, "****", 4) }
                            ?: ""
                }
            }
            R.id.iv_storeBack -> {
                UserInfoManager.INSTANCE.store?.registerInfo?.run {
                    Intents.internalStartActivity(this@StoreInfoActivity, PhotoViewActivity::class.java, "extra_data" to mutableListOf(shopInsideImg))
                }
            }
            R.id.iv_storeFront -> {
                UserInfoManager.INSTANCE.store?.registerInfo?.run {
                    Intents.internalStartActivity(this@StoreInfoActivity, PhotoViewActivity::class.java, "extra_data" to mutableListOf(shopHeaderImg))
                }
            }
        }
    }
}
