/*
 * Links the order-detail request to the screen. LoadingHelper receives the scroll view and the
 * LoadData, and on completion the response entity is passed to AppOrderDetailActivity.initData.
 */
package com.syrazo.nestle.ui.order

import android.view.View
import androidx.core.widget.NestedScrollView
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

/**
 * The view is cast to NestedScrollView, so passing any other view type throws ClassCastException.
 */
class OrderInfoLoadingHelper(
    private val activity: AppOrderDetailActivity,
    view: View,
    data: LoadData<AppOrderInfoEntity>
) :
    LoadingHelper<AppOrderInfoEntity>(view as NestedScrollView, data) {

    override fun __onComplete(request: HttpRequest, result: IHttpResult<AppOrderInfoEntity>) {
        activity.initData(result.data)
    }
}
