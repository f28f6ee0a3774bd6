/*
 * Serializable holder whose fields may all be null; as a plain class, equality is by reference.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class OfflineSubmitEntity(
    val payer: String?,
    val remark: String?,
    val proof: List<String>?
) : Serializable
