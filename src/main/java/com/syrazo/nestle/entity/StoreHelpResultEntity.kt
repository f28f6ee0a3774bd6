/*
 * Holds a result envelope: code, message, success flag and a String data payload.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class StoreHelpResultEntity(
    val code: String,
    val `data`: String,
    val message: String,
    val success: Boolean
) : Serializable
