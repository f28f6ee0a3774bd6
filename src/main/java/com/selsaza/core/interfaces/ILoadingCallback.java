package com.selsaza.core.interfaces;

/**
 * 后台执行, 主线程回调结果
 */
public interface ILoadingCallback<T> {

    // 子线程
    T doInBackground() throws Exception;

    // 主线程
    void onComplete(T result);

    // 主线程
    void onError(Throwable e);
}
