/*
 * Holds one member's detail as received: profile fields, order totals kept as Strings, and
 * goodsStatistics with one Item for each kind of goods bought.
 */
package com.syrazo.nestle.entity

data class EmployeeInfoEntity(
    val buyOrderCount: String,
    val buySkuCount: String,
    val createTime: String,
    val firstOrderTime: String,
    val goodsStatistics: MutableList<Item>,
    val id: String,
    val latelyOrderTime: String,
    val memberImage: String,
    val nickName: String,
    val orderAmount: String,
    val phone: String
) {

    /**
     * One goods row of that member's purchases: the counts and the amount stay Strings.
     */
    data class Item(
        val buyOrderCount: String,
        val buySkuCount: String,
        val goodsAmount: String,
        val goodsName: String
    )
}
