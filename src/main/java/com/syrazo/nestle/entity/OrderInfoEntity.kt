/*
 * Holds one order's details as immutable data: address, shop and member fields, payment fields,
 * discount subtotals and totals, plus nested lists of goods, shipment tracking entries and
 * discount records. Every amount, count, flag other than isPayed, and time is a String, so
 * arithmetic, comparison or date handling must parse these values first. Generated equals,
 * hashCode and copy work field by field and take in the nested lists.
 */
package com.syrazo.nestle.entity

/**
 * 订单详情
 */
data class OrderInfoEntity(
    val address: String,
    val areaNames: String,
    val goodsTotal: String,
    val completeTime: String,
    /**优惠券折扣*/
    val discountCoupon: String,
    /**直播间折扣*/
    val discountLivestream: String,
    /**套餐折扣*/
    val discountPackage: String,
    /**特价折扣*/
    val discountSpecialOffer: String,
    /**折扣合计*/
    val discountTotal: String,
    val employeeId:String,
    val employeeName: String,
    val expressCompanyName:String,
    /**导购员姓名*/
    val guideName: String,
    /**合计*/
    val finalTotal: String,
    /**商品列表*/
    val goodsList: List<Goods>,
    val logisticsList: List<Logistics>,
    val discountList: List<Discount>,
    val idCardNumber: String,
    val memberId: String,
    val memberNickname: String,
    val orderCode: String,
    val orderTotal: String,
    val orderType: String,
    val paymentMoney: String,
    val paymentNumber: String,
    val paymentTime: String,
    val paymentType: String,
    val paymentTypeName: String,
    val isPayed: Boolean,
    val phone: String,
    val receiver: String,
    val shopId: String,
    val shopName: String,
    val createTime: String,
    val status: String,
    /**税费*/
    val taxes: String,
    /**交易类型*/
    val tradeType: String,
    val shopNickname: String,
    /**导购员*/
    val employeeNickname: String,
    val transFee: String

) {
    /**
     * One purchased line item; its own goodsList holds further Goods, so the structure is
     * recursive and any walk, total or display of goods must handle children at any depth.
     */
    data class Goods(
        val brandName: String,
        val buyCount: String,
        val attrNames: String,
        val chainCommission: String,
        val employeeCommission: String,
        val goodsImages: String,
        val goodsList: List<Goods>,
        val goodsName: String,
        val goodsType: String,
        val isReview: String,
        val memberId: String,
        val priceOriginal: String,
        val priceRetail: String,
        val quantity: String,
        val retailGoodsId: String,
        val shopCommission: String,
        val shopId: String,
        val subTotal: String,
        val termOfValidity: String,
        val unit: String,
        val wrBatchSn: String
    )

    /**
     * One applied discount; it repeats the order's orderCode and keeps discountMoney as text, so
     * summing these records needs parsing.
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

    /**
     * One shipment's carrier and tracking number; an order keeps a list of these.
     */
    data class Logistics(
        val logisticsCompanyCode: String,
        val logisticsCompanyName: String,
        val trackingSn: String
    )
}
