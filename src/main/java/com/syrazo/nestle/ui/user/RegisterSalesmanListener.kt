/*
 * Lets the user pick a salesman from the response and stores the pick on RegisterActivity as an
 * IdName of id and salesmanName. It also shows the name in the salesman field.
 */
package com.syrazo.nestle.ui.user

import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.SalesmanEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class RegisterSalesmanListener(private val registerActivity: RegisterActivity) : SimpleProgressRequestListener<SalesmanEntity>(registerActivity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<SalesmanEntity>) {
        // The items offered come from the result's pageList, not from the data object itself.
        DialogUtils.selectItem(registerActivity, "所属业务员", result.getData().pageList) {
            registerActivity.salesman = IdName(it.id, it.salesmanName)
            registerActivity.findViewById<TextView>(R.id.tv_salesman).text = it.salesmanName
        }
    }
}
