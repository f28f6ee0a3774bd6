/*
 * A page of exchange history records, typed by passing Item to BasePageEntity.
 */
package com.syrazo.nestle.entity

class IntegralHistoryEntity : BasePageEntity<IntegralHistoryEntity.Item>() {
    /**
     * Unlike the goods list, status here is a String.
     */
    data class Item(
        val coverImageUrl: String,
        val createTime: String,
        val goodsName: String,
        val id: String,
        val monthlyInformation: String,
        val orderCode: String,
        val paymentIntegral: String,
        val status: String
    )
}
