/*
 * Holds the details of one product: its attributes with their selectable specs, reviews, coupons,
 * package deals and a special offer, each as a nested type inside the outer class. Prices, counts,
 * times and flags are mostly kept as strings, so any arithmetic or comparison on them needs
 * parsing first. Every property is declared non-null.
 */
package com.syrazo.nestle.entity

/**
 * A plain class rather than a data class, so equality is by reference and no copy or toString is
 * generated. Its buy-count limit, lower bound and step are Int, while the same fields on
 * PackageRuleList are String.
 */
class GoodsInfoEntity(
    val attrList: List<Attr>,
    val brandIconUrl: String,
    val brandName: String,
    val buyCountLimit: Int,
    val buyCountLower: Int,
    val buyCountStep: Int,
    val frontCoverImage: String,
    val goodsDetail: String,
    val goodsId: String,
    val goodsImages: String,
    val goodsName: String,
    val goodsReviewList: List<GoodsReview>,
    val goodsType: String,
    val inventoryNumber: Int,
    val salesVolume: String,
    val nationName: String,
    val nationalFlagIconUrl: String,
    val priceOriginal: String,
    val priceRetail: String,
    val serviceTelMember: String,
    val specialOfferInfo: SpecialOffer,
    val packageRuleList: List<PackageRuleList>,
    val status: String,
    val couponList : List<CouponItem>,
    val taxes : String,
    val tradeType :String
) {
    /**
     * Groups specs under one attribute name. skuList is a var, so the whole list can be swapped
     * after construction, though the list itself is read-only.
     */
    data class Attr(
        val attrNames: String,
        var skuList: List<Spec>
    )

    /**
     * Every field is a String, including start and end times, discount amounts, the minimum order
     * amount and the limit number.
     */
    data class CouponItem(
        val actEndTime: String,
        val actRule: String,
        val actStartTime: String,
        val couponId: String,
        val couponName: String,
        val couponRemarks: String,
        val couponType: String,
        val discount: String,
        val discountMoney: String,
        val id: String,
        val limitNumber: String,
        val memberOwnCouponId: String,
        val memberType: String,
        val orderMoneyMin: String,
        val sendType: String,
        val shopType: String,
        val skuIdList: String,
        val status: String,
        val useEndTime: String,
        val useStartTime: String,
        val useTimeDays: String,
        val userTimeType: String

    )

    /**
     * One selectable SKU. isCurrent is a String, not a Boolean, and quantity is the only Int here.
     * tempCount is a mutable String.
     */
    data class Spec(
        val attrNames: String,
        val goodsId: String,
        val goodsImages: String,
        val goodsName: String,
        val isCurrent: String,
        val priceRetail: String,
        val batchSpecId: String,
        val skuId: String,
        val quantity: Int,
        val specName: String,
        val specUnit: String,
        val taxes: String,
        val termOfValidity : String,
        val status: String,
        val qualityTypeCode: String,
        val qualityTypeName: String,
        var tempCount: String
    )

    /**
     * score is the only Float field here. The rest are strings.
     */
    data class GoodsReview(  // 评论信息列表
        val id: String,
        val isAnonymous: String,
        val memberId: String,
        val memberName: String,
        val memberImages: String,
        val orderCode: String,
        val reviewsContent: String,
        val reviewsImages: String,
        val score: Float,
        val shopId: String,
        val shopName: String,
        val skuId: String,
        val skuName: String,
        val status: String
    )

    /**
     * Despite the plural name, each instance is a single package rule. Its goodsList holds the
     * Goods entries that make up the package.
     */
    data class PackageRuleList(
        val actEndTime: String,
        val actName: String,
        val actStartTime: String,
        val allowUseCoupon: String,
        val buyCountLimit: String,
        val buyCountLower: String,
        val buyCountStep: String,
        val details: String,
        val errorMsg: String,
        val freightTemplateId : String,
        val frontCoverImage: String,
        val goodsList: List<Goods>,
        val packageDiscount: String,
        val packageId: String,
        val packageName: String,
        val packageRuleId: String,
        val pricePackage: String,
        val taxesType: String
    )

    /**
     * The outer class holds exactly one of these, and it is never null.
     */
    data class SpecialOffer(
        val actEndTime: String,
        val actId: String,
        val actName: String,
        val actStartTime: String,
        val allowUseCoupon: String,
        val priceSpecialOffer: String,
        val retailGoodsId: String
    )

    /**
     * One line item of a package, tied to a product by retailGoodsId and to a spec by skuId.
     * goodsCount is a String.
     */
    data class Goods(
        val goodsCount: String,
        val packageDiscount: String,
        val priceOriginal: String,
        val retailGoodsId: String,
        val skuId: String
    )

}
