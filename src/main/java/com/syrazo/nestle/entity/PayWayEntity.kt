/*
 * Holds immutable payment-method data. The top level has order amounts and timing plus a
 * paymentList of Payment entries, and each Payment has its own details list of Detail accounts.
 * Every field is a String, amounts and status included, so callers must parse them before doing
 * arithmetic or comparisons.
 */
package com.syrazo.nestle.entity

/**
 * 支付方式
 */
data class PayWayEntity(
    /**
     * 创建时间
     */
    val createdTime: String,
    /**
     * 最终金额
     */
    val finalTotal: String,
    /**
     * 订单自动取消
     */
    val orderAutoCancel: String,
    /**
     * 订单金额
     */
    val orderTotal: String,
    /**
     * 支付方式列表
     */
    val paymentList: List<Payment>,
) {
    data class Payment(
        /**
         * 账户详情列表
         */
        val details: List<Detail>,
        /**
         * 支付方式图标
         */
        val icon: String,
        /**
         * 支付方式ID
         */
        val id: String,
        /**
         * 支付方式名称
         */
        val paymentName: String,
        /**
         * 状态
         */
        val status: String,
    )

    /**
     * Detail is nested in PayWayEntity rather than in Payment, so it is referred to as
     * PayWayEntity.Detail.
     */
    data class Detail(
        /**
         * 账户名
         */
        val accountName: String,
        /**
         * 账号
         */
        val accountNumber: String,
        /**
         * 银行
         */
        val bankName: String,
        /**
         * ID
         */
        val id: String,
    )
}
