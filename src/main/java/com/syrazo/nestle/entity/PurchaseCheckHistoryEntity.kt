/*
 * Describes paged purchase-check history: BasePageEntity is parameterized with the nested Item,
 * which holds one record.
 */
package com.syrazo.nestle.entity

/**
 * 进货检测历史
 */
class PurchaseCheckHistoryEntity : BasePageEntity<PurchaseCheckHistoryEntity.Item>() {
    /**
     * Every field is a non-null String, including status and verifyInventory, so values need
     * parsing before any numeric use.
     */
    data class Item(
        /**
         * 创建时间
         */
        val createTime: String,
        /**
         * 错误信息
         */
        val errorMsg: String,
        /**
         * 门店ID
         */
        val shopId: String,
        /**
         * SKUID
         */
        val skuId: String,
        /**
         * skuName
         */
        val skuName: String,
        /**
         * 状态
         */
        val status: String,
        /**
         * 核验库存
         */
        val verifyInventory: String,
    )
}
