/*
 * Shows a searchable picker of the banner names returned by the request. When the user picks one,
 * the chosen id and name are recorded on RegisterActivity. Progress handling comes from
 * SimpleProgressRequestListener; only successful completion is handled here.
 */
package com.syrazo.nestle.ui.user

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.BannerNameEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class RegisterBannerNameListener(private val registerActivity: RegisterActivity) : SimpleProgressRequestListener<List<BannerNameEntity>>(registerActivity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<List<BannerNameEntity>>) {
        DialogUtils.selectSearchItem(
            registerActivity,
            "客户组织名称",
            "请输入客户组织名称",
            result.getData()
        ) {
            // A pick also reveals the retailer group type row, which is filled from the same
            // entry.
            registerActivity.bannerName = IdName(it.bannerId, it.bannerName)
            registerActivity.findViewById<TextView>(R.id.tv_banner).text = it.bannerName
            registerActivity.findViewById<LinearLayout>(R.id.layout_retailerGroupType).visibility = View.VISIBLE
            registerActivity.findViewById<TextView>(R.id.tv_retailerGroupType).text = it.retailerGroupTypeDetailName
        }
    }
}
