/*
 * Groups items into an invalid list and a usable list, each item pairing fixed quantity limits
 * with a count and a check flag that can change.
 */
package com.syrazo.nestle.entity

/**
 * Both lists are read-only, but the items in them can still change through their var fields.
 */
class ShopCarListEntity constructor(
    val invalidList: List<Item>,
    val usableList: List<Item>
) {
    /**
     * buyCount and isCheck are constructor properties, so changing them changes equals and
     * hashCode, and a changed item can stop matching a copy held in a set or map; isCheck is false
     * unless given.
     */
    data class Item constructor(
            val attrNames: String,
            var buyCount: Int,
            val buyCountLimit: Int,
            val buyCountLower: Int,
            val buyCountStep: Int,
            val d2bGoodsId: String,
            val d2bGoodsStatus: String,
            val errorMsg: String,
            val frontCoverImage: String,
            val goodsName: String,
            val id: String,
            val inventoryNum: String,
            val price: String,
            val skuBatchId: String,
            val skuId: String,
            val skuStatus: String,
            val wrBatchId: String,
            val termOfValidity: String,
            val wrSpecQuantity: String,
            var isCheck: Boolean = false

    )
}
