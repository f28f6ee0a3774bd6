/*
 * Sets up views the same way as LoadingHelper but inflates the smaller layout_helper_small layout.
 * It does not override __onError, so error text is not written into the error view here.
 */
package com.syrazo.nestle.network

import android.view.LayoutInflater
import android.view.View
import com.syrazo.nestle.R
import com.selsaza.core.helper._BaseLoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

open class LoadingSmallHelper<T> : _BaseLoadingHelper<Api, T> {

    constructor(resView: View, loadData: LoadData<T>) : super(resView) {
        val view = LayoutInflater.from(resView.context).inflate(R.layout.layout_helper_small, null, false)
        _setLoadingView(view.findViewById(R.id.layout_loading))
        val errorView = view.findViewById<View>(R.id.layout_error)
        errorView.findViewById<View?>(R.id.tv_reload).setOnClickListener { loadData._reLoadData<_BaseLoadingListener<T>>() }
        _setErrorView(errorView)
    }

    /**
     * This success hook is empty; subclasses of this open class can override it.
     */
    override fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {

    }
}
