/*
 * Holds an immutable payment preview: order totals, creation time, an auto-cancel value and the
 * offered payment methods, each listing its saved accounts as a Payment-to-Detail tree.
 */
package com.syrazo.nestle.entity

/**
 * Totals are kept as String, so callers must parse them before doing any arithmetic.
 */
data class PayPreviewEntity(
    val createdTime: String,
    val finalTotal: String,
    val orderAutoCancel: Int,
    val orderTotal: String,
    val paymentList: List<Payment>
) {
    data class Payment(
        val details: List<Detail>,
        val icon: String,
        val id: String,
        val paymentName: String,
        val status: String
    )

    /**
     * Flags like isBind are strings, not booleans.
     */
    data class Detail(
        val accountName: String,
        val accountNumber: String,
        val bankName: String,
        val id: String,
        val bankAccountCode: String,
        val bankAccountName: String,
        val bankCode: String,
        val bankType: String,
        // 身份证
        val idCardNumber: String,
        // 是否绑定
        val isBind: String,
        // 是否是默认的
        val isDefault: String,
        val mobile: String
    )
}
