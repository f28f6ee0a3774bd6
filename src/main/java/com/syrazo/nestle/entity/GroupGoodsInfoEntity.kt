/*
 * Immutable value holder whose fields are all non-null Strings, so times, counts and prices stay
 * unparsed and any numeric or date handling falls to callers.
 */
package com.syrazo.nestle.entity

/**
 * As a data class, equals, hashCode, toString and copy cover all sixteen constructor properties.
 */
data class GroupGoodsInfoEntity(
        val actEndTime: String,
        val actName: String,
        val actStartTime: String,
        val buyCountLimit: String,
        val buyCountLower: String,
        val buyCountStep: String,
        val details: String,
        val frontCoverImage: String,
        val packageDiscount: String,
        val packageId: String,
        val packageName: String,
        val packageOriginal: String,
        val packageRuleId: String,
        val pricePackage: String,
        val status: String,
        val tradeType: String
)
