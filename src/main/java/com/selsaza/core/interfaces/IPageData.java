package com.selsaza.core.interfaces;

import java.util.List;

/**
 * 分页数据
 */
public interface IPageData<T> {

    List<T> getListData();

    /**
     * @param nextPage 加载更多时将要请求的页码
     * @return 是否还有这一页
     */
    boolean hasNextPage(int nextPage);
}
