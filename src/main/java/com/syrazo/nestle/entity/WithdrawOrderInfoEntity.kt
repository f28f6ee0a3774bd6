/*
 * Paged list of entries, each pairing an orderCode with a String amount.
 */
package com.syrazo.nestle.entity

class WithdrawOrderInfoEntity : BasePageEntity<WithdrawOrderInfoEntity.Item>() {
    data class Item(
        val amount: String,
        val orderCode: String
    )
}
