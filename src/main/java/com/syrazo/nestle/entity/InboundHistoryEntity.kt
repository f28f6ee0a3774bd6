/*
 * Defines one page of inbound/outbound history records: each Item is a batch with its shop and
 * operator, and nests Goods rows of name and quantity.
 */
package com.syrazo.nestle.entity

/**
 * 出入库历史
 */
class InboundHistoryEntity : BasePageEntity<InboundHistoryEntity.Item>() {

    /**
     * Every field is non-null with no default, so each must be given when built; dates and
     * quantities stay as text.
     */
    data class Item(
            val batchNo: String,//入库批次号
            val createTime: String,//日期
            val goodsList: List<Goods>,
            val id: String,
            val inboundType: String,//出入库类型
            val operatorId: String,//操作人id
            val operatorName: String,//操作人姓名
            val operatorType: String,//操作人类型
            val shopId: String,//商店id
            val shopName: String,//门店名
    )

    data class Goods(
            val goodsName: String,
            val qty: String
    )

}
