/*
 * Holds one outbound record as an immutable data class: order, member, operator and shop fields, a
 * list of traced goods and one nested reward-receipt record. Every scalar, including quantities,
 * flags and times, is typed as String.
 */
package com.syrazo.nestle.entity

data class OutboundInfoEntity(
    val createTime: String,
    val goodsTraceabilityList: List<GoodsTraceability>,
    val memberApplyActName: String,
    val memberApplyActType: String,
    val memberVerifyCardName: String,
    val memberId: String,
    val memberName: String,
    val memberPhone: String,
    val orderCode: String,
    val operatorName: String,
    val operatorType: String,
    val shopName: String,
    val isOutPrize: String,
    val receiveVO: ReceiveVO
) {
    /**
     * One goods line of the record; qty stays text, and traceabilityCode can hold several codes
     * for the same line.
     */
    data class GoodsTraceability(
        val materialName: String,
        val qty: String,
        val traceabilityCode: List<String>
    )

    /**
     * Reward-receipt details; since receiveVO has a non-null type, each record must carry one.
     */
    data class ReceiveVO(
        val actEndTime: String,
        val actStartTime: String,
        val createTime: String,
        val isReceive: String,
        val name: String,
        val redeemCode: String,
        val rewardName: String,
        val rewardRuleType: String,
        val status: String,
        val statusDesc: String
    )
}
