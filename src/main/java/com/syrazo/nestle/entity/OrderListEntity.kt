/*
 * Holds one page of order records as plain data classes, with no logic of their own. Each order
 * Item carries its goods lines and discount entries as nested lists. Every value, including money
 * amounts, times and status, is a non-null string.
 */
package com.syrazo.nestle.entity

/**
 * Passing Item as the type argument fixes the element type BasePageEntity works with.
 */
class OrderListEntity : BasePageEntity<OrderListEntity.Item>() {

    /**
     * Amounts such as finalTotal and paymentMoney are text, so callers must parse them before
     * doing any arithmetic.
     */
    data class Item(
        val commission: String,
        val createTime: String,
        val detailList: List<Goods>,
        val discountList: List<Discount>,
        val isPackage: String,
        val discountTotal: String,
        val employeeCommission: String,
        val employeeName: String,
        val finalTotal: String,
        val orderCode: String,
        val placeOrder: String,
        val placeOrderShopName:String,
        val placeOrderShopType:String,
        val placeOrderShopId:String,
        val orderTotal: String,
        val orderType: String,
        val paymentMoney: String,
        val paymentTime: String,
        val paymentType: String,
        val paymentTypeName: String,
        val phone: String,
        val proof: List<String>,
        val payer: String,
        val payRemark: String,
        val receiver: String,
        val offlineRejectionReason: String,
        val shopCommission: String,
        val isQuotaDetermine: String,
        val auditQuotaResult: String,
        val shopId: String,
        val shopName: String,
        val status: String,

        )

    /**
     * Because goodsList holds further Goods, lines can nest to any depth, and any code that walks
     * them must handle both nesting and empty lists.
     */
    data class Goods(
        val attrNames: String,
        val buyCount: String,
        val goodsImages: String,
        val goodsList: List<Goods>,
        val goodsName: String,
        val goodsType: String,
        val priceRetail: String,
        val priceOriginal: String,
        val price: String,
        val quantity: String,
        val termOfValidity: String,
        val unit: String
    )


    /**
     * Each discount carries its own orderCode string beside id and detailId.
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
        val type: String,

        )

}
