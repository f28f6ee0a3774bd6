/*
 * Connects a SmartRefreshLayout's pull-to-refresh and load-more gestures to a LoadData, and routes
 * the paged results into a recycler adapter. A refresh gesture calls _reLoadData(true) and a
 * load-more gesture calls _reLoadData(false). When either call returns false, the gesture's
 * spinner is closed at once. When a result arrives, request.isRefresh() picks whether the list
 * replaces the adapter's items or is appended, and the matching finish call closes the spinner.
 * After each success, the no-more-data flag is set from the page data's hasNextPage for
 * loadData._getNextPage().
 */
package com.syrazo.nestle.network;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.IPageData;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

import java.util.List;

/**
 * 分页列表: 下拉刷新请求第一页, 上拉加载请求下一页, 结果填入 adapter, 没有下一页时不再加载
 */
public class SimpleListRequestListener<T extends IPageData<?>> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private final SmartRefreshLayout refreshLayout;
    private final LoadData<?> loadData;
    private final _BaseRecyclerAdapter adapter;

    public SimpleListRequestListener(SmartRefreshLayout refreshLayout, final LoadData<?> loadData, _BaseRecyclerAdapter adapter) {
        this.refreshLayout = refreshLayout;
        this.loadData = loadData;
        this.adapter = adapter;
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // A false return starts no request, so the spinner is closed here instead of being
                // left to wait for a result callback.
                if (!loadData._reLoadData(true)) layout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Same rule as for refresh: with no request started, the load-more footer is
                // closed right away.
                if (!loadData._reLoadData(false)) layout.finishLoadMore();
            }
        });
    }

    @Override
    public void onLoadStart(Api api, HttpRequest request) {
    }

    @Override
    public void onLoadError(Api api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String message) {
        // A null request counts as a refresh. Passing false marks the finished gesture as failed,
        // and only the spinner of the gesture that made the request is closed.
        if (request == null || request.isRefresh()) {
            refreshLayout.finishRefresh(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> result) {
        // A null result or null page data gives a null list, which is still handed to the adapter.
        T data = result == null ? null : result.getData();
        List list = data == null ? null : data.getListData();
        if (request == null || request.isRefresh()) {
            adapter._setItemToUpdate(list);
            refreshLayout.finishRefresh();
        } else {
            adapter._addItemToUpdate(list);
            refreshLayout.finishLoadMore();
        }
        // Checked after every success, including appends. With data null, or no page after
        // loadData._getNextPage(), further load-more is turned off.
        refreshLayout.setNoMoreData(data == null || !data.hasNextPage(loadData._getNextPage()));
    }
}
