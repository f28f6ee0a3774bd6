package com.syrazo.nestle.ui.order

import android.app.Activity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class OrderTakeListener(private val activity: AppOrderDetailActivity) :
    SimpleProgressRequestListener<Void>(activity) {

    /**
     * On success, shows the server message, then returns RESULT_OK and closes the detail screen.
     */
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.showToast(result.message)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
