/*
 * Models one page of outbound history records; the nested Page supplies both the list returned by
 * getListData and the page count checked by hasNextPage.
 */
package com.syrazo.nestle.entity

import com.selsaza.core.interfaces.IPageData

class OutboundHistoryEntity : IPageData<OutboundHistoryEntity.Item> {
    var page: Page? = null
    var outboundCount: String? = null
    var outboundGoodCount: String? = null
    override fun getListData(): List<Item>? {
        // Yields null when either page or its pageList is null.
        return page?.pageList
    }

    override fun hasNextPage(currentPage: Int): Boolean {
        // True while currentPage is at most pages: with pages 3, currentPage 3 gives 2 < 3, true,
        // and 4 gives 3 < 3, false; a null page counts as zero pages, so any currentPage of 1 or
        // more gives false.
        return currentPage - 1 < (page?.pages ?: 0)
    }

    class Page {
        var total: Int = 0
        var pages: Int = 0
        var pageList: List<Item>? = null
    }

    data class Item(
        val createTime: String,
        val goodsTraceabilityList: List<GoodsTraceability>,
        val id: String,
        val memberId: String,
        val memberPhone: String,
        val operatorId: String,
        val operatorName: String,
        val operatorType: String,
        val materialName: String,
        val orderCode: String,
        val rewardName: String,
        val rewardRuleId: String,
        val shopId: String,
        val shopName: String
    )

    data class GoodsTraceability(
        val materialName: String,
        val qty: String,
        val materialNumber: String,
        val traceabilityCode: List<String>
    )
}
