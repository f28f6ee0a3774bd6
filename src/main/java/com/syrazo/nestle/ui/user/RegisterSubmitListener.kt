/*
 * Handles a successful registration submit. It opens RegisterStatusActivity, then reports
 * RESULT_OK and finishes RegisterActivity, so the status screen takes the form's place.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity

import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.startActivity

class RegisterSubmitListener(private val registerActivity: RegisterActivity) : SimpleProgressRequestListener<Void>(registerActivity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        registerActivity.startActivity<RegisterStatusActivity>()
        registerActivity.setResult(Activity.RESULT_OK)
        registerActivity.finish()
    }
}
