/*
 * Wraps a single orderCode string; as a non-data class it compares by identity.
 */
package com.syrazo.nestle.entity

class CreateOrderEntity(
    val orderCode: String
)
