/*
 * Carries one paged request: the API key and params, the page number and whether it refreshes;
 * only the refresh flag is fixed after construction, the rest stay publicly writable.
 */
package com.selsaza.core.network;

/**
 * 一次请求, 由加载者创建
 */
public class HttpRequest {

    public Object api;
    public Object[] params;
    // 本次请求的页码
    public int page;
    // 刷新(第一页)还是加载更多
    private final boolean isRefresh;
    // 附加数据, 例如请求成功后的回调
    public Object extra;

    public HttpRequest(Object api, Object[] params, int page, boolean isRefresh) {
        this.api = api;
        this.params = params;
        this.page = page;
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
}
