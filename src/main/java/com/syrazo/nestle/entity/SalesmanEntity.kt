/*
 * A page of salespeople whose rows display as their name, or as empty text when the name is null.
 */
package com.syrazo.nestle.entity

/**
 * 业务员列表
 */
class SalesmanEntity : BasePageEntity<SalesmanEntity.Item>() {

    data class Item(val id: String?, val salesmanName: String?) {
        override fun toString(): String {
            return salesmanName ?: ""
        }
    }
}
