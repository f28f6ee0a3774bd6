/*
 * Holds one page of store inventory items plus a total quantity, and exposes them through
 * IPageData so a paging caller can read the items and ask whether more pages follow.
 */
package com.syrazo.nestle.entity

import com.selsaza.core.interfaces.IPageData

class StoreInventoryEntity(
    val pageList: PageList,
    val totalQty: String
) : IPageData<StoreInventoryEntity.Item> {

    override fun getListData(): MutableList<Item> {
        return this.pageList.pageList
    }

    override fun hasNextPage(currentPage: Int): Boolean {
        // True while currentPage is at most pages: with pages 3, currentPage 3 gives 2 < 3, true,
        // and 4 gives false.
        return currentPage - 1 < pageList.pages
    }

    data class PageList(
        val current: String,
        val pageList: MutableList<Item>,
        val pages: Int,
        val total: Int
    )

    data class Item(
        val qrCodeList: MutableList<String>,
        val qty: String,
        val skName: String,
        var isSelect: Boolean = false
    )

}
