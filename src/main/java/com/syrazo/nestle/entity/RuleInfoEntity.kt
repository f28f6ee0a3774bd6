/*
 * Holds one rule record as immutable values: the rule's own text fields plus a list of Sku records
 * and a list of Gift records, each nested type being a data class whose equality compares every
 * field.
 */
package com.syrazo.nestle.entity

/**
 * Every field is a non-null String or List with no default, so each must be supplied; times, flags
 * such as isCapping and numbers stay text that callers must parse.
 */
data class RuleInfoEntity(
    val actEndTime: String,
    val actStartTime: String,
    val createName: String,
    val createTime: String,
    val giftList: List<Gift>,
    val isCapping: String,
    val rewardName: String,
    val rewardRuleType: String,
    val ruleCondition: String,
    val shopType: String,
    val skuList: List<Sku>,
    val status: String,
    val statusDesc: String
) {
    /**
     * Nested rather than inner, so it can be built without a RuleInfoEntity instance; its equality
     * compares all thirteen fields.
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
        val skuId: String,
        val skuName: String,
        val spuName: String,
        val status: String,
        val tradeType: String
    )

    /**
     * limitNumber, memberLimitNumber and writeOffNumber are Strings, so numeric comparisons need
     * conversion first; the trailing comma after writeOffType is valid Kotlin.
     */
    data class Gift(
        val actEndTime: String,
        val actStartTime: String,
        val createTime: String,
        val deliveryType: String,
        val giftImg: String,
        val id: String,
        val limitNumber: String,
        val memberLimitNumber: String,
        val name: String,
        val sendType: String,
        val status: String,
        val useEndTime: String,
        val useStartTime: String,
        val writeOffNumber: String,
        val writeOffType: String,
    )
}
