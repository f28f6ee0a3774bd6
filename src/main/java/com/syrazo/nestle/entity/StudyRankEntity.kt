/*
 * Holds study ranking data as two lists of the same Ranking record, one per ranking scope; the
 * types only carry values, with equality and copying supplied by the data class declarations.
 */
package com.syrazo.nestle.entity

data class StudyRankEntity(
    val rankingInCountry: List<Ranking>,
    val rankingInServiceProvider: List<Ranking>
) {
    /**
     * Every field is a non-null String, including the counts and times, so callers must parse
     * numbers themselves.
     */
    data class Ranking(
        val accountId: String,
        val accountName: String,
        val accountType: String,
        val courseCompleteThisMonth: String,
        val courseCompleteTotal: String,
        val courseNotComplete: String,
        val createBy: String,
        val createName: String,
        val createTime: String,
        val id: String,
        val isDeleted: String,
        val learnTimeThisMonth: String,
        val learnTimeTotal: String,
        val rankingInCountry: String,
        val rankingInServiceProvider: String,
        val serviceProviderId: String,
        val serviceProviderName: String,
        val shopId: String,
        val shopName: String,
        val updateBy: String,
        val updateName: String,
        val updateTime: String,
        val version: String
    )
}
