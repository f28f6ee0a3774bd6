/*
 * Serves its given string list as paged data, reporting further pages only up to a fixed limit.
 */
package com.syrazo.nestle.entity

import com.selsaza.core.interfaces.IPageData

class TestEntity(val list: MutableList<String>) : IPageData<String> {

    override fun getListData(): MutableList<String> {
        return list
    }

    override fun hasNextPage(nextPage: Int): Boolean {
        // True only below 5: nextPage 4 gives true, nextPage 5 gives false.
        return nextPage < 5
    }
}
