/*
 * Pairs a phone number with a status and success flag.
 */
package com.syrazo.nestle.entity

data class VerifyEntity(
    val phone: String,
    val status: String,
    val success: Boolean
)
