/*
 * Lists quick-payment bank cards as selectable rows. The chosen entity lives in the dialog's
 * selectItem, so tapping a row stores it there and redraws every row to move the highlight.
 */
package com.syrazo.nestle.widget.dialog

import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.QuickBankListEntity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class QuickPaymentBankAdapter(private val dialog: QuickPaymentDialog) :
    _BaseRecyclerAdapter<QuickBankListEntity>(R.layout.item_list_select_item) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: QuickBankListEntity) {
        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text =
            s.bankName + (if (s.bankType == "1") "储蓄卡" else "信用卡") + "(${s.bankAccountCode.takeLast(4)})"
        holder.getView<View>(R.id.layout_name).isSelected = dialog.selectItem == s
        holder.getView<View>(R.id.layout_name).setOnClickListener {
            dialog.selectItem = s
            notifyDataSetChanged()
        }
    }
}
