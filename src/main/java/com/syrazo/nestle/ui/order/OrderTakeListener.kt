/*
 * Handles a completed receipt confirmation from AppOrderDetailActivity: it shows the server
 * message, posts Constant.NOTIFY_CHANGE_ORDER_KEYWORD on the default EventBus, then returns
 * RESULT_OK and closes the detail screen.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import com.syrazo.nestle.Constant
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.greenrobot.eventbus.EventBus

class OrderTakeListener(private val activity: AppOrderDetailActivity) :
    SimpleProgressRequestListener<Void>(activity) {

    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.showToast(result.message)
        // Posted before finish so that EventBus subscribers are notified of the changed order
        // whether or not this screen is still open.
        EventBus.getDefault().post(Constant.NOTIFY_CHANGE_ORDER_KEYWORD)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
