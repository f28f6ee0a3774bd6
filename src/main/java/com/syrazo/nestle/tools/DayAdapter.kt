/*
 * Shows each day string in tv_name with the suffix 日, so "5" becomes "5日"; a null item shows
 * "null日".
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class DayAdapter(list: List<String>?) : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "${s}日"
    }
}
