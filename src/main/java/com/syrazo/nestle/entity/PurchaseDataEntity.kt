/*
 * Holds purchase and inventory figures as immutable values: summary totals kept as strings, a
 * per-month breakdown, and an optional page of shop and SKU rows.
 */
package com.syrazo.nestle.entity

data class PurchaseDataEntity(
    val incomingQuantity: String,
    val inventoryDays: Int,
    val monthDataList: List<MonthData>,
    val outboundVolume: String,
    val page: Page?,
    val saleAmount: String,
    val theoreticalInventory: String,
    val verifyInventory: String
) {
    /**
     * One month's figures; unlike the summary totals, these quantities are integers.
     */
    data class MonthData(
        val incomingQuantity: Int,
        val month: String,
        val outboundVolume: Int,
        val theoreticalInventory: Int
    )

    /**
     * The paging counters are strings rather than numbers.
     */
    data class Page(
        val current: String,
        val pageList: List<PageX>,
        val pages: String,
        val total: String
    )

    /**
     * One shop and SKU row; its quantities are integers, but inventory days and sale amount are
     * strings.
     */
    data class PageX(
        val areaName1: String,
        val areaName2: String,
        val areaName3: String,
        val createTime: String,
        val incomingQuantity: Int,
        val inventoryDays: String,
        val outboundVolume: Int,
        val saleAmount: String,
        val serviceName: String,
        val shopId: String,
        val shopName: String,
        val skuId: String,
        val skuName: String,
        val status: String,
        val theoreticalInventory: Int,
        val updateTime: String,
        val verifyInventory: String
    )
}
