/*
 * Models one page of after-sales refund records as nested, immutable data classes. The outer class
 * extends BasePageEntity with Item as its element type. Each Item holds one refund order's
 * identifiers, status codes with their display names, amounts and a list of RefundGoods. Each
 * RefundGoods points to the OriginalOrderDetail of the purchased line it returns. Counts, amounts
 * and statuses are all strings, so callers must parse them before doing arithmetic.
 */
package com.syrazo.nestle.entity

/**
 * 售后列表
 */
class AppAfterListEntity: BasePageEntity<AppAfterListEntity.Item>() {

    /**
     * One refund order; every field is non-nullable, and data-class equality compares all fields,
     * including the whole refundGoodsList, element by element.
     */
    data class Item(val employeeName: String,
                    //售后单ID
                    val id: String,
                    //是否上传物流
                    val isShowUploadLogistics: Boolean,
                    //订单编号
                    val orderSn: String,
                    //订单状态
                    val orderStatus: String,
                    //订单状态名称
                    val orderStatusName: String,
                    //退款单处理状态
                    val reStatu: String,
                    val reType: String,
                    //退款单状态名称
                    val reStatuName: String,
                    //退款金额
                    val refundAmount: String,
                    val refundGoodsList: List<RefundGoods>,
                    //退货数量
                    val refundNum: String,
                    //退货单号sn
                    val refundOrderSn: String,
                    //退货原因
                    val remark: String,
                    //供应商名称
                    val shopName: String)

    /**
     * One returned product inside an Item, with its own refundAmount and refundNum; nothing here
     * ties these to the Item-level totals.
     */
    data class RefundGoods(val baseCode: String,
                           //商品名
                           val goodsName: String,
                           val originalOrderDetail: OriginalOrderDetail,
                           val refundAmount: String,
                           //退货数量
                           val refundNum: String)

    /**
     * Details of the original purchased line; goodsImages is one string, while goodsList holds
     * several strings.
     */
    data class OriginalOrderDetail(val attrNames: String,
                                   //品牌名称
                                   val brandName: String,
                                   val buyCount: String,
                                   val buySpecCount: String,
                                   val categoryNames: String,
                                   //商品图片
                                   val goodsImages: String,
                                   val goodsList: List<String>,
                                   val goodsName: String,
                                   val goodsType: String,
                                   val paymentAmount: String,
                                   val priceOriginal: String,
                                   val priceRetail: String,
                                   val quantity: String,
                                   val termOfValidity: String,
                                   val unit: String)
}
