/*
 * Holds one bank card record; its bind and default flags are strings.
 */
package com.syrazo.nestle.entity

data class QuickBankListEntity(
    val bankAccountCode: String,
    val bankAccountName: String,
    val bankCode: String,
    val bankName: String,
    val bankType: String,
    val id: String,
    val idCardNumber: String,
    val isBind: String,
    val isDefault: String,
    val mobile: String
) {
    /**
     * Returns only bankName, so two cards at one bank print alike.
     */
    override fun toString(): String {
        return bankName
    }
}
