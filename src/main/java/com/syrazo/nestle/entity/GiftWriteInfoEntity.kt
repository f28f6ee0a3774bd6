/*
 * Immutable holder of string fields plus a nested list of log entries; as data classes, both get
 * generated equals, hashCode, copy and componentN.
 */
package com.syrazo.nestle.entity

/**
 * Every field, dates and statuses included, is a non-null String, so a missing value cannot be
 * held as null.
 */
data class GiftWriteInfoEntity(
    val address: String,
    val createTime: String,
    val sendDate: String,
    val deliveryType: String,
    val expressCode: String,
    val expressCompany: String,
    val giftImg: String,
    val id: String,
    val phone: String,
    val receiveId: String,
    val receiveName: String,
    val receivePhone: String,
    val receiveType: String,
    val receiver: String,
    val redeemCode: String,
    val sendStatus: String,
    val shopId: String,
    val shopName: String,
    val remarks: String,
    val useEndTime: String,
    val useStartTime: String,
    val verifyDate: String,
    val verifyName: String,
    val verifyStatus: String,
    val voucherId: String,
    val voucherName: String,
    val logList: List<LogList>,
    val writeOffType: String,
) {
    /**
     * Each entry holds six string fields and no reference to its parent record.
     */
    data class LogList(
        val createTime: String,
        val dataId: String,
        val id: String,
        val logDesc: String,
        val logType: String,
        val operator: String
    )
}
