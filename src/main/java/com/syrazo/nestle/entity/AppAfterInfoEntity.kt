/*
 * Holds one after-sale refund or return as immutable values. The top-level record carries the
 * request's times, status codes with display names, contacts and amounts. It nests attachments,
 * logistics entries and refunded goods, and each refunded goods line links to its original order
 * detail. Every property is non-null, and amounts, counts and times are strings, so callers must
 * parse them before computing.
 */
package com.syrazo.nestle.entity

/**
 * As a data class, its equality, hashCode, copy and toString use every listed property.
 * uploadLogistics is typed Any, so readers must check its runtime type before use.
 */
data class AppAfterInfoEntity(
    val applicantRemarks: String,
    val applyOperatorName: String,
    val applyOperatorType: String,
    val applyTime: String,
    val attachments: List<Attachment>,
    val auditTime: String,
    val completeTime: String,
    val confirmRefundTime: String,
    val contactTelephone: String,
    val contacts: String,
    val employeeId: String,
    val employeeName: String,
    val isShowUploadLogistics: Boolean,
    val logisticsList: List<Logistics>,
    val orderSn: String,
    val orderStatus: String,
    val orderStatusName: String,
    val proof: String,
    val reStatu: String,
    val reStatuName: String,
    val reStatuYo: String,
    val reType: String,
    val reTypeName: String,
    val reTypeYo: String,
    val receptionRemarks: String,
    val refundAmount: String,
    val refundGoodsList: List<RefundGoods>,
    val refundNum: String,
    val refundOrderSn: String,
    val refundSn: String,
    val refundStatus: String,
    val remark: String,
    val responsibilityType: String,
    val responsibilityTypeName: String,
    val returnAddress: String,
    val returnPhone: String,
    val returnReceiver: String,
    val shopId: String,
    val shopName: String,
    val uploadLogistics: Any
) {

    /**
     * One attached file, described only by name, type and URL strings.
     */
    data class Attachment(
        val fileName: String,
        val fileType: String,
        val fileUrl: String
    )

    /**
     * One logistics entry for the return; refundFreight is a string like the other amounts.
     */
    data class Logistics(
        val logisticsCompanyCode: String,
        val logisticsCompanyName: String,
        val refundFreight: String,
        val returnLogisticsSnPhoto: String,
        val trackingCode: String
    )

    /**
     * One refunded goods line; originalOrderDetail links it to the Goods record it was bought as.
     */
    data class RefundGoods(
        val baseCode: String,
        val canRefundNum: String,
        val goodsId: String,
        val goodsName: String,
        val linkId: String,
        val orderStatus: String,
        val originalOrderDetail: Goods,
        val payoutAmount: String,
        val refundActivityDiscount: String,
        val refundAmount: String,
        val refundBonusAmount: String,
        val refundGoodsMount: String,
        val refundNum: String,
        val refundShippingFee: String,
        val refundTax: String,
        val returnShippingFee: String
    )

    /**
     * goodsList holds the same type, so Goods can nest to any depth and code walking it must
     * recurse.
     */
    data class Goods(
        val attrNames: String,
        val brandName: String,
        val buyCount: String,
        val buySpecCount: String,
        val categoryNames: String,
        val goodsImages: String,
        val goodsList: List<Goods>,
        val goodsName: String,
        val goodsType: String,
        val paymentAmount: String,
        val priceOriginal: String,
        val priceRetail: String,
        val quantity: String,
        val termOfValidity: String,
        val unit: String
    )
}
