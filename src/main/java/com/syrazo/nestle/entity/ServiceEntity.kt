/*
 * Holds one service record as immutable, non-null strings, with equality and hashing generated
 * from every constructor field; its string form shows only the service name.
 */
package com.syrazo.nestle.entity

data class ServiceEntity(
    val account: String,
    val address: String,
    val areaCode1: String,
    val areaCode2: String,
    val areaCode3: String,
    val areaName1: String,
    val areaName2: String,
    val areaName3: String,
    val contacts: String,
    val createTime: String,
    val id: String,
    val merchantCode: String,
    val phone: String,
    val regionCode: String,
    val regionName: String,
    val serviceLicenseName: String,
    val serviceLicenseNumber: String,
    val serviceLicenseUrl: String,
    val serviceName: String,
    val status: String,
    val updateTime: String

) {
    /**
     * Overrides the generated toString, so string templates and printing show serviceName alone
     * instead of every field.
     */
    override fun toString(): String {
        return serviceName
    }
}
