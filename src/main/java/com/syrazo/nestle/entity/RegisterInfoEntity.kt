/*
 * Holds one registration record as text fields plus a nested invoice record, with both classes
 * marked Serializable so the whole object graph can be written by Java serialization. Every
 * property is read-only except smsCode, so other values change only by building a new instance,
 * for example with copy().
 */
package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy cover every constructor property, so two records
 * holding identical values compare equal. Apart from status, which is an Int, and invoice, every
 * property is a non-null String.
 */
data class RegisterInfoEntity(
    val address: String,
    val areaCode1: String,
    val areaCode2: String,
    val areaCode3: String,
    val areaName1: String,
    val areaName2: String,
    val areaName3: String,
    val authorizeFileUrl: String,
    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val bankType: String,
    val confirmPassword: String,
    val id: String,
    val foodLicenseImage: String,
    val idCardBackImage: String,
    val idCardFrontImage: String,
    val idCardNumber: String,
    val inviteCode: String,
    val legalPersonName: String,
    val message: String,
    val password: String,
    val paymentBankNumber: String,
    val personCardImage: String,
    val shopHeaderImg: String,
    val shopInsideImg: String,
    val shopLicenseImg: String,
    val shopLicenseName: String,
    val shopLicenseNumber: String,
    val idCardBackImageBank: String,
    val idCardFrontImageBank: String,
    val idCardNumberBank: String,
    val mobile: String,
    val shopName: String,
    var smsCode: String,
    val contacts: String,
    val status: Int,
    val isOpenVote: String,
    val invoice: Invoice,
    val chainId: String,
    val chainName: String,
    val memberNum: String,
    val milkNum: String,
    val shopType: String,
    val salesmanName: String,
    val salesmanId: String,
    val serviceId: String,
    val serviceName: String,
    val retailerGroupTypeDetailName: String,
    val bannerId: String,
    val bannerName: String,
    val userName: String
) : Serializable {
    // Invoice must itself be Serializable, because serializing the outer record also writes this
    // field and would otherwise throw NotSerializableException. Its id is the only nullable
    // property in either class.
    data class Invoice(
        val accountCode: String,
        val accountName: String,
        val address: String,
        val areaCode1: String,
        val areaCode2: String,
        val areaCode3: String,
        val areaName1: String,
        val areaName2: String,
        val areaName3: String,
        val companyAddress: String,
        val companyContacts: String,
        val contacts: String,
        val email: String,
        val id: String?,
        val invoiceType: String,
        val licenseImg: String,
        val licenseName: String,
        val licenseNumber: String,
        val phone: String,
        val shopId: String,
        val speciallyAuth: String,
        val updateType: String
    ) : Serializable
}
