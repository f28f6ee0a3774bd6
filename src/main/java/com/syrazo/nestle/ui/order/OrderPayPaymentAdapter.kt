/*
 * Binds each payment option row. It sets the name, shows bank account details for id 1 or a masked
 * card hint for id 7, and picks the icon by id, sometimes also replacing the label. A row is
 * marked selected when its id equals the activity's payType, so selection state lives in the
 * activity, not in the adapter. Tapping a row writes its id there and rebinds every row. Binding
 * the id 7 row also stores its first detail in activity.quickPay as a side effect.
 */
package com.syrazo.nestle.ui.order

import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.PayPreviewEntity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class OrderPayPaymentAdapter(val activity: OrderPayActivity)
    : _BaseRecyclerAdapter<PayPreviewEntity.Payment>(R.layout.item_list_payment) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: PayPreviewEntity.Payment) {
        (holder.getView(R.id.tv_name) as TextView).text = s.paymentName
        // Only the first entry of details is shown as the bank transfer account.
        if (s.id == "1"){
            (holder.getView(R.id.tv_hint) as TextView).setVisibility(View.VISIBLE)
            s.details?.firstOrNull()?.let {
                (holder.getView(R.id.tv_hint) as TextView).text = "银行账户名称：${it.accountName}\n"+
                        "银行账号：${it.accountNumber}\n"+"银行：${it.bankName}"
            }
        } else if (s.id == "7"){
            (holder.getView(R.id.tv_hint) as TextView).setVisibility(View.GONE)
            // quickPay is assigned only while this row is being bound; a null or empty details
            // list leaves its earlier value in place.
            s.details?.firstOrNull()?.let {
                activity.quickPay = it
                // bankType 1 is labelled a debit card and 2 a credit card. takeLast(4) keeps the
                // last four characters, so "6222001234" gives "1234", and a shorter code is kept
                // whole. For any other bankType the text is set, but the hint stays hidden by the
                // GONE above.
                if(it.bankType == "1"){
                    (holder.getView(R.id.tv_hint) as TextView).setVisibility(View.VISIBLE)
                    (holder.getView(R.id.tv_hint) as TextView).text = "${it.bankName}储蓄卡(${it.bankAccountCode.takeLast(4)})"
                } else if(it.bankType == "2"){
                    (holder.getView(R.id.tv_hint) as TextView).setVisibility(View.VISIBLE)
                    (holder.getView(R.id.tv_hint) as TextView).text = "${it.bankName}信用卡(${it.bankAccountCode.takeLast(4)})"
                } else {
                    (holder.getView(R.id.tv_hint) as TextView).text = "${it.bankName}(${it.bankAccountCode.takeLast(4)})"
                }
            }
        } else {
            (holder.getView(R.id.tv_hint) as TextView).setVisibility(View.GONE)
        }

        (holder.getView(R.id.tv_name) as TextView).isSelected = activity.payType == s.id
        // Ids 5 and 8 get the same label and icon, and so do 6 and 9, so the direct and LL
        // variants look alike to the user. Ids 3 and 4 share an icon. Unknown ids keep the
        // server-supplied name.
        when(s.id){
            "1" ->
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_xx, 0, R.drawable.select_check, 0)
            "2" ->
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_df, 0, R.drawable.select_check, 0)
            "3" ->
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_zj, 0, R.drawable.select_check, 0)
            "4" ->
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_zj, 0, R.drawable.select_check, 0)
            "5" -> {
                (holder.getView(R.id.tv_name) as TextView).setText("支付宝支付")
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_zfb, 0, R.drawable.select_check, 0)
            }
            "6" -> {
                (holder.getView(R.id.tv_name) as TextView).setText("微信支付")
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_wx, 0, R.drawable.select_check, 0)
            }
            "7" ->
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_kj, 0, R.drawable.select_check, 0)
            "8" -> {
                (holder.getView(R.id.tv_name) as TextView).setText("支付宝支付")
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_zfb, 0, R.drawable.select_check, 0)
            }
            "9"  -> {
                (holder.getView(R.id.tv_name) as TextView).setText("微信支付")
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order_pay_wx, 0, R.drawable.select_check, 0)
            }
            else -> {  }
        }

        (holder.getView(R.id.tv_name) as TextView).setOnClickListener {
            // The tapped id becomes the pay type that the activity's pay flow and the progress
            // listener branch on.
            activity.payType = s.id
            // A full rebind is needed so the previously selected row loses isSelected and the
            // tapped row gains it.
            this.notifyDataSetChanged()
        }
    }



}
