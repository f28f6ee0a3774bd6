/*
 * Handles the pay-initialisation response by branching on the activity's current payType. It reads
 * paymentInfo from the PayInfoEntity result and then shows an error toast, opens the quick-pay
 * dialog, passes the string to one of the activity's LL pay methods, or treats the order as paid.
 * payType is read when the response arrives, so the type chosen before the request must still be
 * set then.
 */
package com.syrazo.nestle.ui.order

import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class OrderPayInitProgressListener(private val activity: OrderPayActivity) :
        SimpleProgressRequestListener<PayInfoEntity>(activity) {

    /**
     * result.data may be null, and the safe calls below count that the same as a missing payment
     * string.
     */
    override fun __onComplete(request: HttpRequest, result: IHttpResult<PayInfoEntity>) {
        // For types 5 and 6 this only checks that paymentInfo came back; 7 opens the SMS dialog
        // once the card's code is sent. Only 8 and 9 hand paymentInfo on to the activity.
        when(activity.payType){
            "5" -> { // 支付宝支付
                if (result.data?.paymentInfo == null) {
                    activity.showToast("支付发生错误，支付串未返回")
                    return
                }
            }
            "6" -> { // 微信支付
                if (result.data?.paymentInfo == null) {
                    activity.showToast("支付发生错误，支付串未返回")
                    return
                }
            }
            "7" -> { // 连连快捷支付
                activity.quickDialog.showDialog()
            }
            "8" -> { // 连连支付宝
                if (result.data?.paymentInfo == null) {
                    activity.showToast("支付发生错误，支付串未返回")
                    return
                }
                activity.alipyLLPay(result.data.paymentInfo)
            }
            "9" -> { // 连连微信支付
                if (result.data?.paymentInfo == null) {
                    activity.showToast("支付发生错误，支付串未返回")
                    return
                }
                activity.wxLLPay(result.data.paymentInfo)
            }
            else -> {
                // Any payType outside 5 to 9 needs no payment string: the server message is shown
                // and the activity's success path runs at once.
                activity.showToast(result.message)
                activity.paySuccess()
            }
        }

    }
}
