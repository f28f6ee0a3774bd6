/*
 * Nested immutable value types that model a scan-sales preview. The outer record holds the order
 * code, an error message, a new-member flag, member details, per-SKU goods results and prize
 * information. Prize information splits into recommended activities and the activity in use.
 * Activities hold mechanisms, mechanisms hold per-SKU entries, and those entries hold gifts.
 * Beyond the generated data-class members, the only logic is one custom toString.
 */
package com.syrazo.nestle.entity

data class ScanSalesPreviewEntity(
    val errorMsg: String,
    val goodsList: List<Goods>,
    val isNewMember: String,
    val memberInfo: MemberInfo,
    val orderCode: String,
    val prizeInfo: PrizeInfo
) {
    /**
     * Flags such as isError are Strings, not Booleans, so any check must compare text values.
     */
    data class Goods(
        val errorMsg: String,
        val isError: String,
        val qrCodeList: List<String>,
        val skuId: String,
        val skuName: String
    )

    data class MemberInfo(
        val babyBirthday: String,
        val memberId: String,
        val nickName: String,
        val phone: String,
        val shopId: String,
        val terminalCode: String,
        val wyethUnionId: String
    )

    data class PrizeInfo(
        val recommendActivityList: List<RecommendActivity>,
        val useActivity: UseActivity
    )

    data class RecommendActivity(
        val activityCode: String,
        val activityMechanisms: List<ActivityMechanism>,
        val activityName: String,
        val cardId: String,
        val errorMsg: String,
        val isOutPrize: String,
        val sort: String
    ) {
        /**
         * Replaces the generated data-class text with just the activity name, so string templates
         * and default list rendering show only the name.
         */
        override fun toString(): String {
            return activityName
        }
    }

    data class UseActivity(
        val activityMechanisms: List<ActivityMechanismX>,
        val activityModule: String,
        val activityName: String,
        val cardId: String,
        val cardLastTime: String,
        val cardName: String,
        val errorMsg: String,
        val isOutPrize: String
    )

    data class ActivityMechanism(
        val activityMechanismVos: List<ActivityMechanismVo>,
        val buyQuantity: String,
        val errorMsg: String,
        val isOutPrize: String,
        val mechanism: String,
        val skuCodes: String
    )

    class ActivityMechanismX

    /**
     * buyQuantity is an Int here but a String in ActivityMechanism.
     */
    data class ActivityMechanismVo(
        val buyQuantity: Int,
        val errorMsg: String,
        val errorSku: String,
        val giftVos: List<GiftVo>,
        val isOutPrize: String,
        val skuCode: String,
        val surplus: String
    )

    data class GiftVo(
        val giftCode: String,
        val giftName: String,
        val giftRedPack: String,
        val realStock: String
    )
}
