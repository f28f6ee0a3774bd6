/*
 * Holds a paged purchase-order response: order count and sale totals as strings, plus a
 * GoodsSalePage whose orders, each listing its goods, are handed to the IPageData paging contract
 * through getListData and hasNextPage.
 */
package com.syrazo.nestle.entity

import com.selsaza.core.interfaces.IPageData

data class PurchaseOrderEntity(
    val goodsSalePage: GoodsSalePage,
    val orderCount: String,
    val saleAmount: String,
    val saleNumber: String
) : IPageData<PurchaseOrderEntity.Order> {
    override fun getListData(): List<Order>? {
        return goodsSalePage?.pageList
    }

    override fun hasNextPage(currentPage: Int): Boolean {
        // Returns true while currentPage is at most pages; e.g. pages 3: currentPage 3 gives 2 <
        // 3, true, and currentPage 4 gives 3 < 3, false.
        return (currentPage - 1) < goodsSalePage.pages
    }

    data class GoodsSalePage(
        val current: String,
        val pageList: List<Order>,
        val pages: Int,
        val total: String
    )

    data class Order(
        val createTime: String,
        val goodList: List<Good>,
        val isPackage: String,
        val orderCode: String,
        val status: String,
        val statusName: String
    )

    data class Good(
        val attrNames: String,
        val buyCount: String,
        val goodsImages: String,
        val goodsName: String,
        val price: String,
        val quantity: String,
        val skuId: String,
        val skuName: String,
        val termOfValidity: String
    )
}
