/*
 * Holds a user's profile plus bound employee and shop, every field a string.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Serializable lets instances pass through Java serialization.
 */
data class OutboundUserEntity(
    val bindEmployeeTime: String,
    val bindShopTime: String,
    val createTime: String,
    val employeeId: String,
    val employeeName: String,
    val id: String,
    val memberImage: String,
    val nickName: String,
    val phone: String,
    val sex: String,
    val shopId: String,
    val shopName: String
) : Serializable
