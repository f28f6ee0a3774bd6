/*
 * Describes a page of shop quota records, typed to Item through BasePageEntity.
 */
package com.syrazo.nestle.entity

class QuotaListEntity(

) : BasePageEntity<QuotaListEntity.Item>() {
    /**
     * Every field, the quota amount and month included, is a string, so callers parse them before
     * arithmetic or sorting.
     */
    data class Item(
        /**
         * id
         */
        val id: String,
        /**
         * 月份
         */
        val monthDate: String,
        /**
         * 额度名称
         */
        val quotaName: String,
        /**
         * 店铺名称
         */
        val shopName: String,
        /**
         * 额度
         */
        val shopQuota: String,
        /**
         * 时间
         */
        val createTime: String,
        /**
         * 记录编号
         */
        val sourceNo: String,
        /**
         * 额度来源
         */
        val sourceType: String
    )
}
