/*
 * Carries payment data: an optional bank account record plus a string-to-string map of payment
 * info.
 */
package com.syrazo.nestle.entity

data class PayInfoEntity(
        val jdQuickPayAccount: JdQuickPayAccount?,
        val paymentInfo: Map<String, String>
) {
    data class JdQuickPayAccount(
            val bankAccountCode: String,
            val bankAccountName: String,
            val bankCode: String,
            val bankName: String,
            val bankType: String,
            val id: String,
            val idCardNumber: String,
            val mobile: String,
            val payDocNo: String
    )
}
