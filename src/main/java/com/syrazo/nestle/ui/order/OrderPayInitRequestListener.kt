/*
 * Handles a payment-status response: only a status of exactly "1" calls the activity's paySuccess,
 * and any other status leaves the screen as it is.
 */
package com.syrazo.nestle.ui.order

import com.syrazo.nestle.entity.PayStatusEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class OrderPayInitRequestListener(val activity: OrderPayActivity) :
        SimpleRequestListener<PayStatusEntity>() {

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PayStatusEntity>) {
        if (result.data.status == "1"){
            activity.paySuccess()
        }
    }
}
