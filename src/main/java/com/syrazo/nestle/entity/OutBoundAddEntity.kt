/*
 * Carries a message text together with a label giving its message type.
 */
package com.syrazo.nestle.entity

data class OutBoundAddEntity(
    val message: String,
    val messageType: String
)
