/*
 * Passes the registration info loaded through LoadingHelper, which is bound to the given view and
 * LoadData, to RegisterActivity.initData so the form is filled from it.
 */
package com.syrazo.nestle.ui.user

import android.view.View

import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class RegisterInfoListener(data: LoadData<RegisterInfoEntity>, private val registerActivity: RegisterActivity, view: View) :
    LoadingHelper<RegisterInfoEntity>(view, data) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
        registerActivity.initData(result.getData())
    }
}
