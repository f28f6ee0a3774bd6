/*
 * Models the data of an order preview: the delivery address, the goods lines, package details, the
 * express options and the money totals. Nested data classes group these parts under one root
 * object. Amounts, counts and flags mostly arrive as strings, so any arithmetic or comparison
 * needs parsing first.
 */
package com.syrazo.nestle.entity

/**
 * Only isSignBuyAgreement and isSignSaleAgreement are var, so they alone can be changed on an
 * existing instance; every other value needs copy() to change. As a data class, equals, hashCode
 * and copy cover all constructor properties, including both lists.
 */
data class OrderPreviewEntity(
    val address: Address,
    val areaCode1: String,
    val canSelectExpress: String,
    val couponList: List<GoodsInfoEntity.CouponItem>,
    val discountCoupon: String,
    val discountLivestream: String,
    val discountPackage: String,
    val discountTotal: String,
    val errorMsg: String,
    val expressList: List<Express>,
    val finalTotal: String,
    val goodsList: List<Goods>,
    val orderSource: String,
    val orderTotal: String,
    val regionalManager: String,
    val shopId: String,
    val shopName: String,
    val subTotal: String,
    val terminalCode: String,
    val packageInfo: PackageInfo,
    var isSignBuyAgreement: String,
    var isSignSaleAgreement: String,
    val transFee: String
) {
    /**
     * Besides contact details, an address holds identity-card images, the card number and a
     * real-name flag, all as plain strings.
     */
    data class Address(
        val address: String,
        val areaCode1: String,
        val areaCode2: String,
        val areaCode3: String,
        val areaNames: String,
        val contact: String,
        val id: String,
        val idCardBackImage: String,
        val idCardFrontImage: String,
        val idCardNumber: String,
        val isDefault: String,
        val isRealName: String,
        val shopType: String,
        val shopName: String,
        val memberId: String,
        val phone: String
    )

    /**
     * Buy limits here (buyCountLimit, buyCountLower, buyCountStep) are strings, while PackageInfo
     * holds the same-named limits as Int, so code comparing the two must convert one side.
     */
    data class Goods(
        val attrNames: String,
        val brandId: String,
        val brandName: String,
        val buyCount: String,
        val buyCountLimit: String,
        val buyCountLower: String,
        val buyCountStep: String,
        val categoryIds: String,
        val categoryNames: String,
        val discountCoupon: String,
        val discountLivestream: String,
        val errorMsg: String,
        val freightTemplateId: String,
        val freightTemplateType: String,
        val goodsId: String,
        val goodsImages: String,
        val goodsName: String,
        val grossWeight: String,
        val inventoryId: String,
        val price: String,
        val priceOriginal: String,
        val quantity: String,
        val quotaId: String,
        val shipperType: String,
        val shoppingCartId: String,
        val skuBatchId: String,
        val skuId: String,
        val spuId: String,
        val taxes: String,
        val termOfValidity: String,
        val thirdGoodsCode: String,
        val transFee: String,
        val warehouseId: String,
        val wrBatchId: String,
        val wrBatchSn: String,
        val wrGoodsCode: String,
        val wscode: String
    )

    /**
     * The three buy-count limits are non-null Int values.
     */
    data class PackageInfo(
        val buyCountLimit: Int,
        val buyCountLower: Int,
        val buyCountStep: Int,
        val frontCoverImage: String,
        val packageActName: String,
        val packageId: String,
        val packageRuleId: String,
        val pricePackage: String,
        val isProtocol: String,
        val isShopProtocol: String,
        val protocolUrl: String
    )

    data class Express(
        val expressCode: String,
        val expressName: String
    ) {
        // Only expressName is returned, so Express("a", "b") renders as "b" wherever toString is
        // used, while equality still compares both fields.
        override fun toString(): String = expressName
    }
}
