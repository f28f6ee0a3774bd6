/*
 * Shows the label/value rows that AppOrderDetailActivity.initData builds, such as the creation
 * time and the payment details.
 */
package com.syrazo.nestle.ui.order

import android.widget.TextView
import com.syrazo.nestle.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName

class OrderInfoAdapter(list: List<IdName>?) :
    _BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IdName) {
        // IdName carries the label in id and the value in name, e.g. IdName("下单时间", createTime).
        holder.getView<TextView>(R.id.tv_name).text = s.id
        holder.getView<TextView>(R.id.tv_value).text = s.name
    }
}
