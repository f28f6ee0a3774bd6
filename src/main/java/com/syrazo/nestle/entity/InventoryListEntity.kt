/*
 * Holds an inventory SKU list with a total quantity.
 */
package com.syrazo.nestle.entity

data class InventoryListEntity(
    val skuList: List<Sku>,
    val totalQty: Int
) {
    /**
     * isSelect defaults to false; checkType, isSelect and operateSet are mutable.
     */
    data class Sku(
        var checkType: String,
        val qrCodeList: List<String>,
        val qty: String,
        val skuId: String,
        val skuName: String,
        var isSelect: Boolean = false,
        var operateSet:Set<String>
    )
}
