/*
 * Pairs an order status label with the number of orders in that status.
 */
package com.syrazo.nestle.entity

data class OrderStatusCountEntity(
    val orderCount: Int,
    val status: String
)
