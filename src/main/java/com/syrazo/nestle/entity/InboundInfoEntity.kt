package com.syrazo.nestle.entity

//入库详情
data class InboundInfoEntity(
        val batchNo: String,//入库批次号
        val createTime: String,//入库日期
        val fromShopName: String,//入库方商店名
        val goodsList: List<Goods>,
        val inboundType: String, //入库类型
        val operatorName: String, //入库人姓名
        val operatorType: String, //入库人类型
        val shopName: String //商店名称
) {
    /**
     * goodsCount is a String held apart from qrCodeList; nothing here keeps it equal to
     * qrCodeList.size.
     */
    data class Goods(
            val qrCodeList: List<String>,//产品对应二维码列表
            val goodsName: String,//产品名称
            val goodsCount: String//产品数量
    )
}
