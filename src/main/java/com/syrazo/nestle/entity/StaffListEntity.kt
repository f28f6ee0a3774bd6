/*
 * Models staff accounts as Items, used as BasePageEntity's page type argument.
 */
package com.syrazo.nestle.entity

class StaffListEntity : BasePageEntity<StaffListEntity.Item>() {
    data class Item(val id: String, val phone: String, val pwdPlain: String, val realName: String, val shopId: String, val status: String)
}
