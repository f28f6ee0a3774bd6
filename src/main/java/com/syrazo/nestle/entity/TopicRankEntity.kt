/*
 * Holds one page of ranking rows through BasePageEntity typed to Item, with each row linking an
 * account and a shop to its ranking, likes and views.
 */
package com.syrazo.nestle.entity

/**
 * 三八门店清单榜
 */
class TopicRankEntity : BasePageEntity<TopicRankEntity.Item>() {

    /**
     * Every field, ranking and counts included, is a String, so parse it before any numeric sort
     * or sum.
     */
    data class Item(
        val accountId: String, //关联用户id
        val accountName: String, //关联用户姓名
        val accountType: String, // 关联用户类型（1:普通导购，2:KA管理员，3:经销商）
        val accountTypeName: String, // 关联用户类型值
        val assistId: String, // 手绘id
        val assistName: String, // 区号/区级区号/门牌号
        val createTime: String,
        val displayUrl: String,
        val id: String,
        val likes: String, // 点赞
        val ranking: String, // 排名
        val shopId: String, // 门店id
        val shopName: String, // 门店名称
        val views: String // 访问量
    )
}
