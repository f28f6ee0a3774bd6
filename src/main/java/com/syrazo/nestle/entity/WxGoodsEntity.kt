/*
 * Holds one goods record as an immutable data class; every field, even price, taxes and the two
 * have-flags, is a plain String that is never parsed or checked.
 */
package com.syrazo.nestle.entity

data class WxGoodsEntity(
    val brandIconUrl: String,
    val brandName: String,
    val frontCoverImage: String,
    val goodsImages: String,
    val goodsName: String,
    val id: String,
    val nationName: String,
    val havePackage: String,
    val haveSpecialOffer: String,
    val nationalFlagIconUrl: String,
    val priceRetail: String,
    val taxes: String,
    val shopQrcodeBase64: String
)
