package com.syrazo.nestle.entity

/**
 * Page of write-off records whose row type is Item, supplied to BasePageEntity.
 */
class ShopWriteHistoryEntity : BasePageEntity<ShopWriteHistoryEntity.Item>(){
    /**
     * Every field is a non-null String, times and statuses included, so callers parse or compare
     * raw text rather than dates or enums.
     */
    data class Item (
        val address : String, //邮寄信息
        val createTime : String,
        val deliveryType : String,
        val expressCode : String, //快递单号
        val expressCompany : String, //快递公司
        val giftImg : String, //赠品图片
        val id : String, //核销记录 ID
        val phone : String, //用户手机号
        val receiveId : String, //用户券 ID
        val  receiveName : String, //接收者
        val receivePhone : String, //接收者手机
        val receiveType : String,
        val receiver : String, //收件人
        val redeemCode : String, //兑换码
        val sendStatus : String, //邮寄状态
        val shopId : String, //门店 ID
        val shopName : String, //门店名称
        val useEndTime : String,
        val useStartTime : String,
        val verifyDate : String, //核销时间
        val verifyName : String, //核销员
        val verifyStatus : String, //核销状态
        val voucherId : String, //卡券 ID
        val voucherName : String, //卡券名称
        val writeOffType: String, //核销方式
    )
}
