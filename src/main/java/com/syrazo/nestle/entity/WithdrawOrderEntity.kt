/*
 * Holds a paged list of order records (Item), each with String amounts, status and a nested list
 * of OrderGood lines; every value, money included, is a non-nullable String.
 */
package com.syrazo.nestle.entity

class WithdrawOrderEntity : BasePageEntity<WithdrawOrderEntity.Item>() {
    data class Item(
        val chainCommission: String,
        val employeeCommission: String,
        val finalTotal: String,
        val incomeStatus: String,
        val incomeStatusName: String,
        val createTime: String,
        val orderCode: String,
        val biz: String,
        val remark: String,
        val orderGoods: List<OrderGood>,
        val paymentMoney: String,
        val shopCommission: String
    )

    /**
     * One goods line within Item.orderGoods; prices and counts are text, so any arithmetic needs
     * parsing first.
     */
    data class OrderGood(
        val buyCount: String,
        val goodsImages: String,
        val goodsType: String,
        val priceOriginal: String,
        val goodsName: String,
        val priceRetail: String,
        val quantity: String,
        val termOfValidity: String,
        val attrNames: String,
        val unit: String
    )
}
