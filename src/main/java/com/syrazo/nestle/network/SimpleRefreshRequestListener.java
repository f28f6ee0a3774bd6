/*
 * Runs a refresh-only screen: load-more is switched off on the layout, and the pull gesture calls
 * loadData._reLoadData(true), closing the spinner at once when that returns false. An error
 * finishes the refresh as failed. A success first closes the spinner and then hands the request
 * and result to the subclass's __onComplete.
 */
package com.syrazo.nestle.network;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

/**
 * 只有下拉刷新、没有分页的请求, 结果交给 __onComplete
 */
public abstract class SimpleRefreshRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private final SmartRefreshLayout refreshLayout;

    public SimpleRefreshRequestListener(SmartRefreshLayout refreshLayout, final LoadData<?> loadData) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // A false return means no request was made, so the spinner is closed here instead
                // of waiting for a result callback.
                if (!loadData._reLoadData(true)) layout.finishRefresh();
            }
        });
    }

    @Override
    public void onLoadStart(Api api, HttpRequest request) {
    }

    @Override
    public void onLoadError(Api api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String message) {
        refreshLayout.finishRefresh(false);
    }

    @Override
    public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> result) {
        // The spinner is finished before __onComplete runs, so it closes even if the subclass's
        // handler throws.
        refreshLayout.finishRefresh();
        __onComplete(request, result);
    }

    public abstract void __onComplete(HttpRequest request, IHttpResult<T> data);
}
