package com.syrazo.nestle.entity

/**
 * 收益: amounts are Strings.
 */
data class EarningsInfoEntity(
    val balanceUsable: String,
    val incomeAmount: String
)
