package com.syrazo.nestle.entity

/**
 * 商品详情的优惠券活动
 */
data class GoodsCouponActiveEntity(
    val id: String,
    val name: String,
    val couponList: List<GoodsInfoEntity.CouponItem>
)
