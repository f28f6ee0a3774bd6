/*
 * Gives no-op versions of all three loading callbacks, so callers can subclass it and override
 * only the ones they need, with no dialog or toast involved.
 */
package com.syrazo.nestle.network

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

open class SimpleRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {

    override fun onLoadStart(api: Api, request: HttpRequest) {
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, b: Boolean, s: String) {
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
    }
}
