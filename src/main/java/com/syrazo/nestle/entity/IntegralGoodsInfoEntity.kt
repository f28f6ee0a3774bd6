package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * @title 商品详情Entity
 */
data class IntegralGoodsInfoEntity(
    val coverImageUrl: String,
    val createBy: String,
    val createName: String,
    val createTime: String,
    val detailDescr: String,
    val goodsName: String,
    val id: String,
    val inventoryNumber: String,
    val residueLimit: String?,
    val mainImageUrl: String,
    val exchangeScore: String,
    val sortValue: String,
    val status: String,
    val updateBy: String,
    val updateName: String,
    val updateTime: String
):Serializable {
}
