/*
 * Sales summary: order count, sale amount and sale number as strings, plus the goods ranking list.
 */
package com.syrazo.nestle.entity

data class SalesInfoEntity(
    val goodsSaleRank: List<GoodsSaleRank>,
    val orderCount: String,
    val saleAmount: String,
    val saleNumber: String
) {

    /**
     * One goodsSaleRank entry; its counts and prices are held as Strings too.
     */
    data class GoodsSaleRank(
        val priceRetail : String,
        val buyCount: String,
        val termOfValidity : String,
        val quantity: String,
        val attrNames: String,
        val unit: String,
        val skuId: String,
        val goodsImages : String,
        val goodsName : String
    )
}
