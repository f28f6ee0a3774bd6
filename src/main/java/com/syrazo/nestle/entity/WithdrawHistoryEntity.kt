/*
 * Defines the element type of a BasePageEntity list, with one Item per withdrawal record.
 */
package com.syrazo.nestle.entity

class WithdrawHistoryEntity  : BasePageEntity<WithdrawHistoryEntity.Item>() {
    /**
     * Every field is a non-null String, amounts and times included, so callers must parse numbers
     * or dates themselves.
     */
    data class Item(
        val applyAmount: String,
        val createTime: String,
        val failReason: String,
        val rejectReason: String,
        val incomeAmount: String,
        val status: String,
        val statusName: String,
        val taxAmount: String,
        val userRemark: String,
        val id:String,
        val withdrawNo: String
    )
}
