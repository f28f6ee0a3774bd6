/*
 * Holds one level snapshot as immutable values: score parts in Float, each with a counterpart
 * prefixed last, plus name and image strings, counts kept as String, and a list of nested rule
 * entries. Being data classes, both compare and copy by field values.
 */
package com.syrazo.nestle.entity

data class LevelEntity(
    val activityJoinScore: Float,
    val examScore: Float,
    val lastActivityJoinScore: Float,
    val lastExamScore: Float,
    val lastMonthAverageBuyScore: Float,
    val lastNewUserScore: Float,
    val lastRepurchaseScore: Float,
    val lastSalePosScore: Float,
    val lastTotalScore: Float,
    val levelId: String,
    val levelLogo: String,
    val levelName: String,
    val levelRuleImage: String,
    val memberNum: String,
    val isRate: String,
    val milkNum: String,
    val monthAverageBuyScore: Float,
    val newUserScore: Float,
    val repurchaseScore: Float,
    val salePosScore: Float,
    val shopName: String,
    val totalScore: Float,
    val ruleList: List<RuleList>
) {
    data class RuleList(
        val activityType: Int,
        val estimateType: Int,
        val occupyRatio: Float,
        val totalScore: Float,
        val id: String
    )
}
