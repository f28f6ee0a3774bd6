/*
 * Carries total, used and residue quotas as strings, each with a pos counterpart, plus explanation
 * text.
 */
package com.syrazo.nestle.entity

data class QuotaTotalEntity(
    val explanation: String,
    val posResidueQuota: String,
    val posTotalQuota: String,
    val posUseQuota: String,
    val residueQuota: String,
    val totalQuota: String,
    val useQuota: String
)
