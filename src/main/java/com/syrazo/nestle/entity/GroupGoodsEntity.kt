/*
 * Holds one package offer as eight String fields; as a plain class rather than a data class, it
 * compares by reference.
 */
package com.syrazo.nestle.entity

class GroupGoodsEntity (
    val frontCoverImage: String,
    val packageActId: String,
    val packageDiscount: String,
    val packageName: String,
    val packageOriginal: String,
    val packageRuleId: String,
    val pricePackage: String,
    val tradeType: String
    )
