/*
 * Holds one staff member's sales totals; counts and amounts are Strings, so parse before
 * arithmetic.
 */
package com.syrazo.nestle.entity

data class StaffSalesEntity(
        val id: String,
        val incomeAmount: String,
        val memberCount: String,
        val phone: String,
        val realName: String,
        val saleOrderAmount: String,
        val saleOrderCount: String,
        val saleSkuCount: String
)
