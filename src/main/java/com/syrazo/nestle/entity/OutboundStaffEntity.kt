/*
 * Holds one staff member's details and sales totals, all as strings.
 */
package com.syrazo.nestle.entity

data class OutboundStaffEntity(
        val createTime: String,
        val id: String,
        val phone: String,
        val realName: String,
        val saleOrderAmount: String,
        val saleOrderCount: String,
        val saleSkuCount: String,
        val shopId: String,
        val shopName: String,
        val status: String){
    /**
     * Overrides the data-class default so text rendering shows only realName.
     */
    override fun toString(): String = realName
}
