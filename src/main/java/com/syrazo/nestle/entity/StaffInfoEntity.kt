/*
 * Immutable staff record of string fields plus an integer status, compared by value.
 */
package com.syrazo.nestle.entity

data class StaffInfoEntity(
    val id: String,
    val phone: String,
    val pwdPlain: String,
    val realName: String,
    val shopId: String,
    val nickName: String,
    val commissionRate: String,
    val status: Int,
)
