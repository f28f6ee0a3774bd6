/*
 * Holds one order record as immutable data; every field, including counts, prices and flags, is
 * typed String, so callers must parse numbers themselves, and a nested type holds the logistics
 * entries.
 */
package com.syrazo.nestle.entity

data class IntegralOrderEntity(
    val buyCount: String,
    val createTime: String,
    val dispatchTime: String,
    val goodsName: String,
    val coverImageUrl: String,
    val integralUnitPrice: String,
    val logisticsList: List<Logistics>,
    val memberAddress: String,
    val areaNames: String,
    val isDefault: String,
    val memberId: String,
    val memberName: String,
    val memberPhone: String,
    val orderCode: String,
    val paymentIntegral: String,
    val shopId: String,
    val shopName: String,
    val status: String,
    val userName: String
) {
    /**
     * Each entry repeats orderCode, so an entry can be matched to its parent order's code without
     * a back reference.
     */
    data class Logistics(
        val createBy: String,
        val createName: String,
        val createTime: String,
        val id: String,
        val isDeleted: String,
        val logisticsCompanyCode: String,
        val logisticsCompanyName: String,
        val logisticsTrack: String,
        val orderCode: String,
        val updateBy: String,
        val updateName: String,
        val updateTime: String
    )
}
