/*
 * Holds three non-null string fields, with data-class value equality and copy.
 */
package com.syrazo.nestle.entity

data class OCREntity(
    val companyName: String,
    val legalPerson: String,
    val unifiedSocialCreditCode: String,
)
