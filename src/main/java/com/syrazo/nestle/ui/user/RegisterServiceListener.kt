/*
 * Shows a picker of service providers from the response and stores the chosen one on
 * RegisterActivity as an IdName, updating the service field.
 */
package com.syrazo.nestle.ui.user

import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.entity.ServiceEntity
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class RegisterServiceListener(private val registerActivity: RegisterActivity) : SimpleProgressRequestListener<List<ServiceEntity>>(registerActivity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<List<ServiceEntity>>) {
        DialogUtils.selectItem(registerActivity, "所属服务商", result.data) {
            // The salesman is cleared only when the picked id differs from the stored one. If no
            // service is chosen yet, serviceName?.id is null, which differs from any non-null id,
            // so the salesman is cleared then too.
            if (registerActivity.serviceName?.id != it.id) {
                registerActivity.salesman = null
                registerActivity.findViewById<TextView>(R.id.tv_salesman).text = ""
            }
            registerActivity.serviceName = IdName(it.id, it.serviceName)
            registerActivity.findViewById<TextView>(R.id.tv_service).text = it.serviceName
        }
    }
}
