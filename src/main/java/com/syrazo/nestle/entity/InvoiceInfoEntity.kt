/*
 * Holds one invoice record as plain string values covering account, shop, three-level area,
 * licence, contact, audit and create/update details, with no logic of its own.
 */
package com.syrazo.nestle.entity

/**
 * Every property is a non-null String, so each value must be supplied at construction; as a data
 * class, its equality and copy() cover all fields.
 */
data class InvoiceInfoEntity(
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
    val merchantCode: String,
    val email: String,
    val phone: String,
    val shopId: String,
    val shopName: String,
    val speciallyAuth: String,
    val status: String,
    val updateBy: String,
    val updateName: String,
    val updateTime: String
)
