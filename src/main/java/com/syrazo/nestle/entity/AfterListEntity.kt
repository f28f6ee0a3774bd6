/*
 * A page of after-sale list rows. Paging comes from BasePageEntity, and each row carries its
 * refunded goods with details of the original order line.
 */
package com.syrazo.nestle.entity

/**
 * 售后列表 (member orders), close to AppAfterListEntity. Amounts and counts are Strings.
 */
class AfterListEntity : BasePageEntity<AfterListEntity.Item>() {

    data class Item(
        //退货单号sn
        val refundOrderSn: String,
        //退款单状态名称
        val reStatuName: String,
        //退货数量
        val refundNum: String,
        //退款金额
        val refundAmount: String,
        val refundGoodsList: List<RefundGoods>
    )

    data class RefundGoods(
        val refundNum: String,
        val originalOrderDetail: OriginalOrderDetail
    )

    /**
     * Display fields of the goods as ordered; quantity and unit are Strings.
     */
    data class OriginalOrderDetail(
        val goodsImages: String,
        val goodsName: String,
        val goodsType: String,
        val attrNames: String,
        val quantity: String,
        val unit: String,
        val termOfValidity: String
    )
}
