/*
 * Renders each list string with the suffix 月. The constructor accepts only a non-null list.
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class SelectMonthPaddedAdapter(list: List<String>) : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        // Only the first nine positions get a 0 prefix, so "9" at position 8 shows "09月"; from
        // position 9 on, items are left unpadded.
        if (position < 9) {
            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "0${s}月"
        } else {
            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "${s}月"
        }
    }
}
