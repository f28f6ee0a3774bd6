/*
 * Binds each order discount as a row with its description and amount, and always hides the tag
 * icon. For a child store without buying permission the amount shows as "-¥***", matching how
 * AppOrderDetailActivity masks the totals.
 */
package com.syrazo.nestle.ui.order

import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class OrderDiscountAdapter(list: List<AppOrderInfoEntity.Discount>?) :
    _BaseRecyclerAdapter<AppOrderInfoEntity.Discount>(
        R.layout.item_list_order_discount,
        list
    ) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AppOrderInfoEntity.Discount) {
        holder.getView<View>(R.id.iv_tag).visibility = View.GONE
        holder.getView<TextView>(R.id.tv_name).text = s.actDesc
        if (UserInfoManager.isChildStoreNoBuyPermission()) {
            holder.getView<TextView>(R.id.tv_discount).text = "-¥***"
        } else {
            holder.getView<TextView>(R.id.tv_discount).text = "-¥${s.discountMoney}"
        }
    }
}
