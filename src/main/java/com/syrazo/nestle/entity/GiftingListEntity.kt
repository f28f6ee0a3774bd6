/*
 * Gives BasePageEntity the element type Item, which holds one gift or voucher record as strings
 * plus a mutable isOpen flag.
 */
package com.syrazo.nestle.entity

/**
 * Adds no members of its own and only fixes BasePageEntity's type argument to Item.
 */
class GiftingListEntity : BasePageEntity<GiftingListEntity.Item>() {
    /**
     * All fields are non-null Strings, and only isOpen has a default. Because isOpen sits in the
     * primary constructor, it counts in equals, hashCode and copy, so two records that differ only
     * in isOpen are not equal.
     */
    data class Item(
        val address: String,
        val addressId: String,
        val createTime: String,
        val deliveryType: String,
        val expirationTime: String,
        val expressCode: String,
        val expressCompany: String,
        val giftImg: String,
        val id: String,
        val phone: String,
        val qrCode: String,
        val receiveId: String,
        val receiveName: String,
        val receivePhone: String,
        val receiveShopId: String,
        val receiveShopName: String,
        val receiveType: String,
        val receiver: String,
        val redeemCode: String,
        val remarks: String,
        val sendDate: String,
        val sendStatus: String,
        val shopAddress: String,
        val shopId: String,
        val shopName: String,
        val shopPhone: String,
        val useEndTime: String,
        val useStartTime: String,
        val verifyDate: String,
        val verifyName: String,
        val verifyStatus: String,
        val voucherId: String,
        val voucherName: String,
        val voucherRemarks: String,
        val writeOffType: String,
        var isOpen: Boolean = false
    )
}
