/*
 * Holds one after-sale record as parsed from the server: the application with its status and type
 * codes and display names, the refund amount, the return address, attachments, logistics entries
 * and the refunded goods.
 */
package com.syrazo.nestle.entity

/**
 * 售后详情 (member orders), the same shape as AppAfterInfoEntity. Amounts, counts and times are
 * Strings.
 */
data class AfterInfoEntity(
    val applicantRemarks: String,
    val applyTime: String,
    val attachments: List<Attachment>,
    val logisticsList: List<Logistics>,
    val orderSn: String,
    val orderStatusName: String,
    val reStatu: String,
    val reStatuName: String,
    val reType: String,
    val reTypeName: String,
    val refundAmount: String,
    val refundGoodsList: List<RefundGoods>,
    val refundOrderSn: String,
    val remark: String,
    val returnAddress: String,
    val returnPhone: String,
    val returnReceiver: String
) {

    data class Attachment(
        val fileUrl: String
    )

    data class Logistics(
        val logisticsCompanyName: String,
        val trackingCode: String
    )

    data class RefundGoods(
        val goodsName: String,
        val originalOrderDetail: Goods
    )

    /**
     * Original order line of a refunded goods item; its counts, price and validity are Strings.
     */
    data class Goods(
        val attrNames: String,
        val buyCount: String,
        val goodsImages: String,
        val goodsType: String,
        val priceOriginal: String,
        val quantity: String,
        val termOfValidity: String
    )
}
