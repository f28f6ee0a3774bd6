package com.selsaza.core.network;

/**
 * 网络请求过程监听
 *
 * @param <K> 接口标识, 例如 Api
 * @param <R> 结果, 例如 IHttpResult<T>
 */
public interface OnHttpLoadingListener<K, R> {

    void onLoadStart(K api, HttpRequest request);

    /**
     * @param result     业务错误时为服务器的返回, 网络或解析错误时为 null
     * @param isAPIError 服务器返回了业务错误时为 true
     * @param message    错误信息
     */
    void onLoadError(K api, HttpRequest request, R result, boolean isAPIError, String message);

    void onLoadComplete(K api, HttpRequest request, R result);
}
