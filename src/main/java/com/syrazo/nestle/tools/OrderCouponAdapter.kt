/*
 * Renders coupon rows for an order, each with a rule label built from the coupon fields and a
 * price line for the discount.
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Doubles

import java.text.DecimalFormat

class OrderCouponAdapter(list: List<GoodsInfoEntity.CouponItem>?) :
    _BaseRecyclerAdapter<GoodsInfoEntity.CouponItem>(R.layout.item_list_order_hint_coupon, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.CouponItem) {
        // A non-blank actRule is shown verbatim; a label is built from the amounts only when
        // actRule is null or blank.
        if (s.actRule.isNullOrBlank()) {
            // Types "1" and "11" read as spend X yuan, get Y yuan off; every other type reads as
            // spend X yuan, get Y折 off.
            if (s.couponType == "1" || s.couponType == "11") {
                // DecimalFormat("0.##") drops trailing zeros, so "100.00" shows as "100" and
                // "8.50" as "8.5"; a blank amount leaves its slot empty.
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "满${if (s.orderMoneyMin.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(s.orderMoneyMin))}元减${if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(s.discountMoney))}元"
            } else {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "满${if (s.orderMoneyMin.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(s.orderMoneyMin))}元打${if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(s.discountMoney))}折"
            }
        } else {
            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s.actRule
        }

        // discount is inserted as it is, without the 0.## formatting.
        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_price).text = "-¥${s.discount}"
    }
}
