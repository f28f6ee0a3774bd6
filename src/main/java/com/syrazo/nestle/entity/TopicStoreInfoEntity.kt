package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Serializable, so it can be written out whole. Every property is a String, so no nested type also
 * needs to be Serializable.
 */
data class TopicStoreInfoEntity(
    val accountId: String, // 关联用户id
    val accountName: String, // 关联用户姓名
    val accountType: String, // 关联用户类型（1:普通导购，2:KA管理员）
    val assistId: String, // 手绘id
    val assistName: String, // 区号/区级区号/门牌号
    val createTime: String, // 创建时间
    val displayUrl: String,
    val doorHeadUrl: String, // 店头陈列图路径
    val shelvesUrl: String, // 点心柜陈列图路径
    val id: String, // id
    val likes: String, // 点赞
    val frontPosterImage: String,
    val areaName1: String, // 省级区号
    val areaName2: String, // 市级区号
    val areaName3: String, // 区级区号
    val address: String, // 门店地址
    val qrCodeBase64: String, // 二维码
    val ranking: String, // 排名
    val shopId: String, // 门店id
    val shopName: String, // 门店名称
    val views: String // 访问量
) : Serializable
