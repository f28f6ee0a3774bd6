/*
 * Offers a searchable list of stores for choosing the main store. The chosen shop name goes to the
 * main store field and its id goes to storeMainId on RegisterActivity.
 */
package com.syrazo.nestle.ui.user

import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.StoreListEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class RegisterStoreListListener(private val registerActivity: RegisterActivity) : SimpleProgressRequestListener<List<StoreListEntity>>(registerActivity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<List<StoreListEntity>>) {
        // A new list is built so the response data is filtered without being modified.
        val list = ArrayList<StoreListEntity>()
        val data = result.getData() as MutableList<StoreListEntity>?
        if (data != null) {
            // Entries whose id equals registerId are left out of the picker. A null response gives an
            // empty picker instead of failing.
            for (c in data) {
                if (registerActivity.registerId != c.id) {
                    list.add(c)
                }
            }
        }
        DialogUtils.selectSearchItem(
            registerActivity,
            "总店",
            "请输入所属总店门店名称",
            list, null
        ) {
            registerActivity.findViewById<TextView>(R.id.tv_mainStore).text = it.shopName
            // Only the id is kept on the activity; the shop name is held only in the text view.
            registerActivity.storeMainId = it.id
        }
    }
}
