/*
 * Describes a material by name, number and traceability code, with an optional mutable list of
 * codes.
 */
package com.syrazo.nestle.entity

data class OutBoundExistEntity(
    val materialName: String,
    val materialNumber: String,
    val traceabilityCode: String,
    var codes: MutableList<String>? = null
)
