/*
 * Plain data holders for one page of reward rules, typed through BasePageEntity with Item as its
 * element type; each Item nests RuleDetail entries, and each of those carries its own Gift and Sku
 * lists, so data is read top-down from rule to gifts and SKUs.
 */
package com.syrazo.nestle.entity

class GiftUnGetEntity:BasePageEntity<GiftUnGetEntity.Item>() {

    /**
     * isOpen is the only var and defaults to false, so it can be flipped after construction while
     * every other field stays fixed.
     */
    data class Item(
        val actEndTime: String,////活动结束时间
        val actStartTime: String, ////活动开始时间
        val id: String,////奖励规则ID
        val rewardName: String,////奖励规则名称
        val ruleDetailList: List<RuleDetail>,
        val shopLimit: String,
        val shopType: String,
        var isOpen: Boolean = false,

    )

    /**
     * Counts and the capping flag are held as Strings, so any arithmetic or yes/no test needs
     * parsing first.
     */
    data class RuleDetail(
        val enterCount: String, ////进行数量
        val giftList: List<Gift>,
        val id: String, ////规则子活动ID
        val isCapping: String, //是否封顶
        val skuList: List<Sku>
    )

    /**
     * Limits, received and write-off numbers are Strings too.
     */
    data class Gift(
        val actEndTime: String,
        val actStartTime:String,
        val createName: String,
        val createTime:String,
        val deliveryType: String,
        val giftImg: String,
        val id: String,
        val limitNumber: String,
        val memberLimitNumber: String,
        val name: String,
        val receivedNumber: String,
        val sendType: String,
        val status: String,
        val useEndTime: String,
        val useStartTime: String,
        val writeOffNumber: String,
        val writeOffType: String
    )

    /**
     * Holds both id and skuId as separate String values.
     */
    data class Sku(
        val brandName: String,
        val categoryName1: String,
        val categoryName2: String,
        val categoryName3: String,
        val frontCoverImage: String,
        val goodsType: String,
        val id: String,
        val nestleSkuCode: String,
        val outboundCount: String,
        val skuId: String,
        val skuName: String,
        val spuName: String,
        val status: String,
        val tradeType: String
    )
}
