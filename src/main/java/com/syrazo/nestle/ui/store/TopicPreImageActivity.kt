/*
 * Shows a preview of one store's topic entry passed in the intent: a poster background, the shelf,
 * door-head and display photos, the shop name and address, and a QR code decoded from Base64.
 * onCreate reads the extra once and initView fills the views; a missing or mistyped extra makes
 * the safe cast yield null, so initView sets nothing and the layout stays as defined.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicStoreInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.utils._Bitmaps
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_topic_pre.*

class TopicPreImageActivity : BaseActivity() {

    private var data: TopicStoreInfoEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_pre)
        data = intent?.getSerializableExtra("extra_data") as? TopicStoreInfoEntity
        initView()
    }

    private fun initView() {
        data?.apply {
            iv_background.let {
                // The background uses 8 dp corners while the three photo views below use 11 dp;
                // each image is center-cropped before rounding.
                Glide.with(it).load(frontPosterImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                    .into(it)
            }
            iv_bigImage.let {
                Glide.with(it).load(shelvesUrl?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                    .into(it)
            }
            // 头
            iv_topLeft.let {
                Glide.with(it).load(doorHeadUrl?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                    .into(it)
            }
            // 陈列
            iv_bottomLeft.let {
                Glide.with(it).load(displayUrl?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                    .into(it)
            }


            tv_name.text = shopName
            // The three area names and the street address are joined with no separator between
            // them.
            tv_address.text = "$areaName1$areaName2$areaName3$address"
            // 二维码
            iv_QRCode.setImageBitmap(_Bitmaps.base64ToBitmap(qrCodeBase64))
        }

    }
}
