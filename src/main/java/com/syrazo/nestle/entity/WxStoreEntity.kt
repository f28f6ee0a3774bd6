/*
 * Immutable data class holding one store's six fields, all plain unvalidated Strings.
 */
package com.syrazo.nestle.entity

data class WxStoreEntity(
    val address: String,
    val phone: String,
    val qrCodeUrl: String,
    val shopId: String,
    val shopNickname: String,
    val shopName: String
)
