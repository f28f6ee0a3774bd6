/*
 * Holds one store's profile as plain data, with no behavior beyond what Kotlin data classes
 * generate: equals, hashCode, toString, copy and componentN. The record nests a nullable
 * InvoiceInfo and a required RegisterInfo, so callers must null-check invoice data but can read
 * registration fields directly.
 */
package com.syrazo.nestle.entity

/**
 * Only shopLogo, shopNickname and employeeNickname are var, and only shopLogo may be null. Because
 * equals and hashCode use every constructor property, changing these vars changes the hash, which
 * matters while the object is a key in a hash-based map or set.
 */
data class StoreInfoEntity(
    val address: String,
    val areaCode1: String,
    val areaCode2: String,
    val areaCode3: String,
    val areaName1: String,
    val areaName2: String,
    val areaName3: String,
    val bankType: String,
    val bankTypeName: String,
    val chainId: String,
    val employeeId: String,
    val employeeName: String,
    val id: String,
    val invoiceInfo: InvoiceInfo?,
    val isUnReadMsg: String,
    val isOldSystem: Boolean,
    val isProcure: String,
    val isOpenVote: String,
    val levelId: String,
    val levelName: String,
    val registerInfo: RegisterInfo,
    val service: String,
    var shopLogo: String?,
    val shopName: String,
    var shopNickname: String,
    var employeeNickname: String,
    val shopTag: String,
    val shopType: String,
    val status: String,
    val bannerName: String,
    val salesmanName: String,
    val retailerGroupTypeDetailName: String,
    val terminalCode: String,
    val serviceName: String,
    val activityType: String,
    val userName: String

) {
    /**
     * Every field, logList included, is a non-null String.
     */
    data class InvoiceInfo(
        val accountCode: String,
        val accountName: String,
        val address: String,
        val appEditMonth: String,
        val areaCode1: String,
        val areaCode2: String,
        val areaCode3: String,
        val areaName1: String,
        val areaName2: String,
        val areaName3: String,
        val auditMsg: String,
        val auditTime: String,
        val companyAddress: String,
        val companyContacts: String,
        val contacts: String,
        val createBy: String,
        val createName: String,
        val createTime: String,
        val id: String,
        val invoiceType: String,
        val licenseImg: String,
        val licenseName: String,
        val licenseNumber: String,
        val logList: String,
        val merchantCode: String,
        val phone: String,
        val shopId: String,
        val shopName: String,
        val speciallyAuth: String,
        val status: String,
        val updateBy: String,
        val updateName: String,
        val updateTime: String
    )

    /**
     * All fields are read-only, so changing one takes copy on this class and on the enclosing
     * record.
     */
    data class RegisterInfo(
        val contacts: String,
        val foodLicenseImage: String,
        val idCardBackImage: String,
        val idCardFrontImage: String,
        val idCardNumber: String,
        val personCardImage: String,
        val shopHeaderImg: String,
        val shopInsideImg: String,
        val shopLicenseImg: String,
        val legalPersonName: String,
        val userName: String
    )

}
