/*
 * Holds one item record plus a list of nested item records of nearly the same shape; prices and
 * buyCount are strings, and refundNum is the only field that can be reassigned.
 */
package com.syrazo.nestle.entity

/**
 * Not a data class, so equality is by identity and there is no copy function.
 */
class AfterPreOrderEntity(
   val attrNames:String,
   val baseCode:String,
   val brandName:String,
   val buyCount:String,
   val canRefundNum:Int,
   val categoryNames:String,
   val goodsId:String,
   val goodsImages:String,
   val goodsList:List<Goods>,
   val goodsName:String,
   val linkId:String,
   val orderStatus:String,
   val paymentAmount:String,
   val priceOriginal:String,
   val priceRetail:String,
   val refundAmount:String,
   var refundNum:Int,
   val skuId:String,
   val termOfValidity:String,
   val remainingReturnableNumber:Int,
   val unit:String

) {
    /**
     * Drops goodsList and remainingReturnableNumber, so nesting stops here; equals and hashCode
     * include the mutable refundNum, so changing it changes an instance's hash.
     */
    data class Goods (
        val attrNames:String,
        val baseCode:String,
        val brandName:String,
        val buyCount:String,
        val canRefundNum:Int,
        val categoryNames:String,
        val goodsId:String,
        val goodsImages:String,
        val goodsName:String,
        val linkId:String,
        val orderStatus:String,
        val paymentAmount:String,
        val priceOriginal:String,
        val priceRetail:String,
        val refundAmount:String,
        var refundNum:Int,
        val skuId:String,
        val termOfValidity:String,
        val unit:String
    )
}
