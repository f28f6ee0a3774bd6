/*
 * Binds each line item of an order, showing its first image, name, price, count and attributes.
 * The whole order entity is kept so that every row can check isPackage, which blanks the attribute
 * line for combined-goods orders. Prices are masked for a child store without buying permission,
 * and an empty list shows layout_empty.
 */
package com.syrazo.nestle.ui.order

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.dp

class OrderGoodsAdapter(val orderInfo: AppOrderInfoEntity, list: List<AppOrderInfoEntity.Detail>?) :
    _BaseRecyclerAdapter<AppOrderInfoEntity.Detail>(
        R.layout.item_list_order_goods2,
        list
    ) {

    override fun bindViewHolder(
        holder: _ViewHolder,
        position: Int,
        s: AppOrderInfoEntity.Detail
    ) {
        holder.getView<ImageView>(R.id.iv_image).let {
            // goodsImages is comma-separated and only the first URL is used, e.g. "a.jpg,b.jpg"
            // loads a.jpg through refererUrl. A null field gives a null model, for which Glide
            // shows the fallback colour.
            Glide.with(it)
                .load(s.goodsImages?.split(",")?.firstOrNull()?.let { url -> refererUrl(url) })
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),
                    RoundedCorners(8.dp()))).apply {
                    this.error(R.color.bg_gray)
                    this.placeholder(R.color.bg_gray)
                    this.fallback(R.color.bg_gray)
                })
                .into(it)
        }
        holder.getView<TextView>(R.id.tv_name).text = s.goodsName
        if (UserInfoManager.isChildStoreNoBuyPermission()) {
            // 子门店无购买权限
            holder.getView<TextView>(R.id.tv_market).let {
                it.text = _Span.newSpan("¥***").setTextSize(12).build()
            }
        } else {
            // 商品金额
            holder.getView<TextView>(R.id.tv_market).text = formatRMB(s.price, 12)
        }
        holder.getView<TextView>(R.id.tv_count).text = "x${s.buyCount}"
        if (orderInfo.isPackage == "1") {
            // 组合商品
            holder.getView<TextView>(R.id.tv_attr).text = ""
        } else {
            // E.g. attrNames "Original", quantity 6 and termOfValidity "12个月" give
            // "Original；6件装；效期12个月".
            holder.getView<TextView>(R.id.tv_attr).text =
                "${s.attrNames}；${s.quantity}件装；效期${s.termOfValidity}"
        }
    }

    /**
     * Layout used when the goods list is empty.
     */
    override fun getEmptyLayoutResource(): Int {
        return R.layout.layout_empty
    }
}
