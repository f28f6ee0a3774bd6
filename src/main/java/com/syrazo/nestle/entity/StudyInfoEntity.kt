/*
 * Carries one account's study statistics as a flat, immutable record: course completion counts,
 * learning time, rankings, shop and service-provider identifiers, and create/update audit details,
 * with every value held as text.
 */
package com.syrazo.nestle.entity

/**
 * As a data class, equality, hashCode and copy cover all 23 properties. Each is a non-null String,
 * so counts, times and flags must be parsed before arithmetic, and every value must be supplied at
 * construction.
 */
data class StudyInfoEntity(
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
