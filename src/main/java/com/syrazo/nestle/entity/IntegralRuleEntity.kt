/*
 * Holds rule limits and times; four fields may be null, dateType cannot.
 */
package com.syrazo.nestle.entity

data class IntegralRuleEntity(
    val endTime: String?,
    val residueLimit: String?,
    val startTime: String?,
    val totalLimit: String?,
    val dateType: String
)
