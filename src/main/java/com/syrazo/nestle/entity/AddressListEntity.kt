/*
 * Defines a paged result of address entries by binding BasePageEntity to Item, a serializable
 * record of one address with its area codes and names, contact, phone and shop details.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class AddressListEntity : BasePageEntity<AddressListEntity.Item>(){

    /**
     * isDefault is the only var, so it can change after construction, and areaNames is the only
     * nullable field; every other field must be non-null.
     */
    data class Item(val address: String,
                    val areaCode1: String,
                    val areaCode2: String,
                    val areaCode3: String,
                    val areaName1: String,
                    val areaName2: String,
                    val areaNames: String?,
                    val areaName3: String,
                    val contact: String,
                    val id: String,
                    var isDefault: Int,
                    val phone: String,
                    val shopName: String,
                    val shopType: String,
                    val shopId: String):Serializable

}
