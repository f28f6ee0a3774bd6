/*
 * Holds one reward rule with its active time window, creator, reward, images, condition, shop type
 * and status.
 */
package com.syrazo.nestle.entity

/**
 * Every field except rewardRuleImage is kept as an unparsed String, including times and the
 * isCapping flag.
 */
data class OutBoundRuleEntity(
    val actEndTime: String,
    val actStartTime: String,
    val createName: String,
    val createTime: String,
    val id: String,
    val isCapping: String,
    val rewardName: String,
    val rewardRuleImage: List<String>,
    val ruleCondition: String,
    val shopType: String,
    val status: String,
    val statusDesc: String
)
