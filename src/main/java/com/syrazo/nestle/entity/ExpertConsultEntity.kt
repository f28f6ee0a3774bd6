/*
 * Models a paged result of coupon records: code, name, member id and phone, issue and validity
 * windows, sharing flag and status.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class ExpertConsultEntity : BasePageEntity<ExpertConsultEntity.Item>() {
    /**
     * All fields, even times and flags, are non-null Strings.
     */
    data class Item(
        val couponCode: String,
        val couponName: String,
        val effectiveEndTime: String,
        val effectiveRule: String,
        val isShare: String,
        val memberId: String,
        val memberPhone: String,
        val modifyTime: String,
        val provideEndTime: String,
        val provideStartTime: String,
        val status: String,
        val remark: String
    ) : Serializable
}
