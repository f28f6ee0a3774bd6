/*
 * Preview amounts held as Strings; only bankCard is var, so it can be reassigned.
 */
package com.syrazo.nestle.entity

data class WithdrawPreviewEntity(
    val balanceUsable: String,
    var bankCard: AccountListEntity,
    val incomeAmount: String,
    val remark : String,
    val taxAmount: String
)
