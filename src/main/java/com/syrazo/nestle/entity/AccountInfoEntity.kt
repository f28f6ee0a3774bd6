/*
 * Holds one bank account record, including identity-card fields, as an immutable value.
 */
package com.syrazo.nestle.entity

/**
 * As a data class it compares by field values and supports copy(); unlike AccountListEntity it is
 * not Serializable.
 */
data class AccountInfoEntity(
    val bankAccountCode:String,
    val bankAccountName:String,
    val bankName:String,
    val bankType:String,
    val id:String,
    val idCardNumber:String,
    val idCardFrontImage:String,
    val idCardBackImage:String,
    val mobile:String,
    val isDefault:String,
    val paymentBankNumber:String,
    val bankSignAgreement:String,
    val personCardImage:String
)
