/*
 * Describes a gift linked to a reward rule and one detail of that rule.
 */
package com.syrazo.nestle.entity

data class OutboundGiftEntity(
    val giftId: String?,
    val giftName: String,
    val rewardName: String,
    val rewardRuleDetailId: String,
    val rewardRuleId: String
){
    /**
     * Returns only giftName, so the text shows neither the IDs nor the nullable giftId.
     */
    override fun toString(): String {
        return giftName
    }
}
