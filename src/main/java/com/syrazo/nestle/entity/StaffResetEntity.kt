/*
 * Holds one staff record, field-for-field the same as StaffListEntity.Item.
 */
package com.syrazo.nestle.entity

data class StaffResetEntity(val id: String, val phone: String, val pwdPlain: String, val realName: String, val shopId: String, val status: String)
