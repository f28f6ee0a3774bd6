/*
 * Immutable data classes that hold one order's data as plain values, with nested types for line
 * items, status-change logs, shipments and discounts. Nearly every value, including amounts, times
 * and flags, is a String, so any parsing or arithmetic is left to callers. The data class
 * modifiers supply equality, hashing, copy and component functions.
 */
package com.syrazo.nestle.entity

/**
 * Every property is non-null and has no default, so each one must be supplied when an instance is
 * built. Totals such as orderTotal, discountTotal and finalTotal are stored independently, and
 * nothing here checks that they agree.
 */
data class AppOrderInfoEntity(
    val address: String,
    val areaCode: String,
    val areaNames: String,
    val completeTime: String,
    val createName: String,
    val createTime: String,
    val isPackage: String,
    val discountPackage: String,
    val d2bOrderAutoCancelCommission: Int,
    val detailList: List<Detail>,
    val discountList: List<Discount>,
    val discountCoupon: String,
    val discountLivestream: String,
    val discountTotal: String,
    val finalTotal: String,
    val id: String,
    val isReview: String,
    val livestreamId: String,
    val logList: List<Log>,
    val logisticsVoList: List<LogisticsVoList>,
    val orderCode: String,
    val orderSnPay: String,
    val orderTotal: String,
    val paymentMoney: String,
    val paymentTime: String,
    val paymentType: String,
    val paymentTypeName: String,
    val offlineRejectionReason: String,
    val phone: String,
    val receiver: String,
    val shippingTime: String,
    val shopId: String,
    val shopName: String,
    val status: String,
    val transFee: String,
    val goodsTotal: String,
    val updateName: String,
    val payer: String,
    val payRemark: String,
    val proof: List<String>,
    val placeOrder: String,
    val placeOrderShopId: String,
    val placeOrderShopName: String,
    val placeOrderShopType: String,
    val updateTime: String,
) {

    /**
     * One line item of the order. price, quantity, buyCount and subTotal are separate strings, and
     * subTotal is not computed from the others.
     */
    data class Detail(
        val attrNames: String,
        val buyCount: String,
        val d2bGoodsId: String,
        val goodsArtNo: String,
        val goodsImages: String,
        val goodsName: String,
        val price: String,
        val quantity: String,
        val subTotal: String,
        val termOfValidity: String
    )

    /**
     * One status transition, holding the old and new status both as a value and as a name. Its
     * orderCode is stored separately from the parent's orderCode, and nothing links the two.
     */
    data class Log(
        val createTime: String,
        val id: String,
        val operator: String,
        val orderCode: String,
        val remarks: String,
        val statusNew: String,
        val statusNewName: String,
        val statusOld: String,
        val statusOldName: String
    )

    /**
     * Each instance holds one carrier and tracking-number pair, and isReceived is kept as a String
     * rather than a Boolean.
     */
    data class LogisticsVoList(
        val isReceived: String,
        val logisticsCompanyCode: String,
        val logisticsCompanyName: String,
        val trackingSn: String
    )

    /**
     * detailId can point at a Detail line, but no link is enforced here.
     */
    data class Discount(
            val actDesc: String,
            val actId: String,
            val actId2: String,
            val actName: String,
            val detailId: String,
            val discountMoney: String,
            val id: String,
            val orderCode: String,
            val type: String

    )
}
