/*
 * Holds one bank account entry, with its sign-agreement audit fields, as an immutable value of
 * non-null Strings.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Implementing Serializable lets instances go through Java serialization, since every field is a
 * String.
 */
data class AccountListEntity(
    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val bankType: String,
    val id: String,
    val bankSignAgreement: String,
    val bankSignAuditDesc: String,
    val bankSignAuditStatus: String,
    val idCardNumber: String,
    val isDefault: String,
    val paymentBankNumber: String,
    val personCardImage: String
) : Serializable
