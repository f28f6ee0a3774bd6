/*
 * Carries a store's sales, income, member-count and stock figures as one record, each kept as a
 * String except inventoryDays, which is an Int.
 */
package com.syrazo.nestle.entity

data class StoreSalesEntity(
    val allIncome: String,
    val allSaleAmount: String,
    val canWithdrawAmount: String,
    val dayMemberCount: String,
    val daySaleAmount: String,
    val stockGoodsAmount: String,
    val dayStockGoodsAmount: String,
    val incomingQuantity: String,
    val inventoryDays: Int,
    val outboundVolume: String,
    val theoreticalInventory: String,
    val verifyInventory: String,
    val monthStockGoodsAmount: String,
    val memberCount: String,
    val monthIncome: String,
    val monthMemberCount: String,
    val monthSaleAmount: String,
    val unIncomeAmount: String
)
