/*
 * Pages inventory check records: counted and original quantities, creation time and operator.
 */
package com.syrazo.nestle.entity

class InventoryHistoryEntity : BasePageEntity<InventoryHistoryEntity.Item>() {
    data class Item(
        val checkQty: String,
        val createTime: String,
        val operatorName: String,
        val originalQty: String
    )
}
