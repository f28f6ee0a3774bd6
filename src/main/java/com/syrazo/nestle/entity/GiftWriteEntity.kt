/*
 * Holds an id, a code and a message, all non-null Strings.
 */
package com.syrazo.nestle.entity

data class GiftWriteEntity(
    val id: String,
    val code: String,
    val msg: String
)
