package com.syrazo.nestle.entity

import com.selsaza.core.interfaces.IPageData

/**
 * 分页数据: total 条记录, 共 pages 页, 本页为 pageList
 */
open class BasePageEntity<T> : IPageData<T> {
    var total: Int = 0
    var pages: Int = 0
    var pageList: List<T>? = null

    override fun getListData(): List<T>? {
        return pageList
    }

    /**
     * With pages = 3, nextPage 3 gives 2 < 3 (true) and 4 gives false.
     */
    override fun hasNextPage(nextPage: Int): Boolean {
        return nextPage - 1 < pages
    }
}
