/*
 * One store's contact record, whose toString yields only shopName for text display.
 */
package com.syrazo.nestle.entity

data class StoreListEntity(
    val contacts: String,
    val id: String,
    val phone: String,
    val shopName: String
) {
    override fun toString(): String {
        return shopName
    }
}
