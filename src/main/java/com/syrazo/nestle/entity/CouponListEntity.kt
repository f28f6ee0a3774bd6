/*
 * Extends BasePageEntity with Item as its element type, and each Item holds one coupon's details.
 */
package com.syrazo.nestle.entity

class CouponListEntity:BasePageEntity<CouponListEntity.Item>(){

    /**
     * Every field is a String, including flags, types and timestamps, so callers compare codes
     * such as "0" or "1" as text. Only receiveNumber and shopReceiveNumber are var, so these two
     * counts can be changed in place on an existing Item.
     */
    data class Item(

    val id: String,
    val couponId: String,
    val couponName: String,
    val couponType: String, //	优惠券类型 1、现金券；2、折扣券3、礼品券
    val discountMoney: String,
    val actEndTime: String,
    val actStartTime: String,
    val couponRemarks: String,//	备注
    val isUse: String,//是否使用,0、未使用1、已使用
    val ownId: String,//会员优惠券ID
    val useEndTime: String,//	使用结束时间戳
    val useStartTime: String,//	使用开始时间戳
    val userTimeType: String,//	使用类型0：月；1：日；2：周
    val useTimeDays: String,//	使用天数备注
    val memberUseType: String,//	会员使用范围0：线上会员可用；1：线下会员可用
    val memberType: String,
    val redeemCode: String,//券码
    val isTimeOut: String,//是否超时，0=未超时，1=已过期
    val orderMoneyMin: String,//	最低消费额度
    val orderCode: String,
    val ownCouponId:String,
    val receiveTotal:String,//产品已领取数量
    var receiveNumber:String,//产品已经领取数量
    val limitNumber:String,//	使用限制（是否可以多次多领取）
    val memberLimitNumber:String,//会员领取限制
    var shopReceiveNumber:String,//门店已领取数量
    val useNumber:String,
    )
}
