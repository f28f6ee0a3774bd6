/*
 * Describes one page of goods results, where each entry is a flat record held entirely as strings.
 */
package com.syrazo.nestle.entity

/**
 * Takes its paging from BasePageEntity, with Item fixed as the element type.
 */
class GoodsListEntity: BasePageEntity<GoodsListEntity.Item>() {

    /**
     * Price and quantity fields are Strings too, so callers must parse them before any arithmetic.
     */
    data class Item(
        val employeeCommission: String,
        val frontCoverImage: String,
        val goodsGrade: String,
        val goodsId: String,
        val goodsName: String,
        val goodsType: String,
        val havePackage: String,
        val haveSpecialOffer: String,
        val hsCode: String,
        val price: String,
        val priceOriginal: String,
        val priceRetail: String,
        val attrNames: String,
        val shopCommission: String,
        val quantity: String,
        val skuId: String,
        val spuId: String,
        val taxes: String,
        val tradeType: String,
    )
}
