/*
 * Pairs a SKU identifier with its name in an immutable value.
 */
package com.syrazo.nestle.entity

data class PurchaseGoodsEntity(val skuId: String, val skuName: String)
