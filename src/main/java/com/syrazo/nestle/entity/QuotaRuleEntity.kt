/*
 * Holds one quota rule's explanation text and its id.
 */
package com.syrazo.nestle.entity

data class QuotaRuleEntity(
    val explanation: String,
    val id: String
)
