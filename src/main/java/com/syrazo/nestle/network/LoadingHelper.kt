/*
 * Builds the full-size loading and error views for _BaseLoadingHelper from one inflated layout,
 * and shows the request's error text in the error view.
 */
package com.syrazo.nestle.network

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.selsaza.core.helper._BaseLoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

open class LoadingHelper<T> : _BaseLoadingHelper<Api, T> {

    /**
     * Inflates without attaching to a parent, and only the loading and error subviews are handed
     * to the base class; tapping tv_reload asks loadData to load again.
     */
    constructor(resView: View, loadData: LoadData<T>) : super(resView) {
        val view = LayoutInflater.from(resView.context).inflate(R.layout.layout_helper, null, false)
        _setLoadingView(view.findViewById(R.id.layout_loading))
        val errorView = view.findViewById<View>(R.id.layout_error)
        errorView.findViewById<View?>(R.id.tv_reload).setOnClickListener { loadData._reLoadData<_BaseLoadingListener<T>>() }
        _setErrorView(errorView)
    }

    override fun __onError(
        errorView: View?,
        request: HttpRequest?,
        data: IHttpResult<T>?,
        isAPIError: Boolean,
        error_message: String?
    ) {
        // A null or empty message leaves the error view's existing text unchanged.
        if (!TextUtils.isEmpty(error_message)) {
            val tv_error: TextView = errorView!!.findViewById(com.syrazo.wyeth.R.id.tv_error)
            tv_error.text = error_message
        }
    }

    override fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {

    }
}
