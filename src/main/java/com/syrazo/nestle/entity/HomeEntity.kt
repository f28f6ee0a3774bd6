/*
 * Holds home screen data and turns an advert click into navigation. clickAdvert reads adType and
 * adLink and starts either the goods detail screen or WebActivity in article or web mode. It
 * passes adLink as the id or as the page data.
 */
package com.syrazo.nestle.entity

import android.content.Intent
import android.view.View
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.goods.GoodsDetailActivity

/**
 * 首页: 消息滚动、轮播广告、开屏广告
 */
data class HomeEntity(
    val messageList: List<Message>?,
    val bannerAdvertList: List<BannerAdvert>?,
    val openAdvertList: List<BannerAdvert>?
) {

    data class Message(val id: String?, val title: String?)

    /**
     * adType says where adLink leads: "1" 商品 (skuId), "2" 文章 (article id), "3" 网页 (url).
     * isNotice "1" marks an opening advert shown as a notice.
     */
    class BannerAdvert(
        val id: String?,
        val adFrontCoverImage: String?,
        val noticeContent: String?,
        private val isNotice: String?,
        val adType: String?,
        val adLink: String?
    ) {

        /**
         * Returns the raw isNotice String unchanged.
         */
        fun isNotice() = isNotice

        /**
         * 点击广告, 按 adType 打开对应页面; 没有链接时不跳转
         */
        fun clickAdvert(v: View) {
            // A null or blank link, or an adType other than 1, 2 or 3, starts nothing.
            if (adLink.isNullOrBlank()) return
            val intent = when (adType) {
                "1" -> Intent(v.context, GoodsDetailActivity::class.java)
                    .putExtra("EXTRA-ID", adLink)
                "2" -> Intent(v.context, WebActivity::class.java)
                    .putExtra("extra_mode", "article").putExtra("EXTRA-ID", adLink)
                "3" -> Intent(v.context, WebActivity::class.java)
                    .putExtra("extra_mode", "web").putExtra("extra_data", adLink)
                else -> return
            }
            // Started from the view's context, which must be able to launch activities.
            v.context.startActivity(intent)
        }
    }
}
