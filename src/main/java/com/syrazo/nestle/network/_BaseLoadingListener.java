package com.syrazo.nestle.network;

import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.OnHttpLoadingListener;

/**
 * 以 Api 为标识的加载监听
 */
public interface _BaseLoadingListener<T> extends OnHttpLoadingListener<Api, IHttpResult<T>> {
}
