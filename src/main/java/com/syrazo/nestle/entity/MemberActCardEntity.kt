/*
 * Nested immutable data classes form a tree: the entity holds activities and cards, each activity
 * holds mechanisms and each mechanism holds gifts, with no logic beyond generated equals,
 * hashCode, copy and toString.
 */
package com.syrazo.nestle.entity

data class MemberActCardEntity(
    val actList: List<Act>,
    val cardList: List<Card>
) {
    data class Act(
        val activityCode: String,
        val activityModule: String,
        val activityName: String,
        val activityType: String,
        val mechanisms: List<Mechanism>
    )

    /**
     * Each card embeds a whole Act in activityData, and nothing here links it to an entry of
     * actList.
     */
    data class Card(
        val activityData: Act,
        val cardId: String,
        val cardType: String,
        val lastTime: String,
        val name: String,
        val newCardType: String,
        val ruleText: String
    )

    /**
     * Counts, ages and day values are Strings, so callers parse them.
     */
    data class Mechanism(
        val buyQuantity: String,
        val customerMonthAge: String,
        val expireDay: String,
        val isNew: String,
        val maxMonthAge: String,
        val mechanismGifts: List<MechanismGift>,
        val minMonthAge: String,
        val poolName: String,
        val skuCode: String,
        val skuName: List<String>
    )

    data class MechanismGift(
        val giftCode: String,
        val giftName: String,
        val giftRedPack: String,
        val giftType: String,
        val lockStock: String,
        val realStock: String
    )
}
