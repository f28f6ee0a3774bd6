/*
 * A page of redeemable goods, typed by passing Item to BasePageEntity.
 */
package com.syrazo.nestle.entity

class IntegralGoodsListEntity : BasePageEntity<IntegralGoodsListEntity.Item>() {
    /**
     * Only the two limits may be null; counts, scores and times stay Strings, and status alone is
     * an Int.
     */
    data class Item(
        val coverImageUrl: String,
        val detailDescr: String,
        val goodsName: String,
        val id: String,
        val inventoryNumber: String,
        val exchangeScore: String,
        val mainImageUrl: String,
        val residueLimit: String?,
        val totalLimit: String?,
        val startTime:String,
        val endTime:String,
        val dateType:String,
        val status: Int,
    )
}
