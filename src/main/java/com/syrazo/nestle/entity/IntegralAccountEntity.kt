/*
 * Defines the row type of a paged shop list, each row holding address, three area names, shop and
 * employee.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class IntegralAccountEntity : BasePageEntity<IntegralAccountEntity.Item>() {
    /**
     * Serializable so a whole Item can be written out; isStore alone is var, defaults to false,
     * and can change after construction.
     */
    data class Item(
            val address: String,
            val areaName1: String,
            val areaName2: String,
            val areaName3: String,
            val empoyeeId: String,
            val realName: String,
            val shopId: String,
            val shopName: String,
            val shopType: String,
            var isStore: Boolean = false//是否选择的是门店
    ) : Serializable
}
