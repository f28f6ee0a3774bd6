package com.syrazo.nestle.entity

/**
 * One parcel: courier, tracking number and its trace entries.
 */
data class LogisticsEntity(
    val logisticsCompanyName: String?,
    val trackingSn: String?,
    val traceList: List<Trace>?
) {
    data class Trace(val content: String?, val time: String?)
}
