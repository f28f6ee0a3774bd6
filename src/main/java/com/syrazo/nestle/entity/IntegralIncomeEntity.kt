/*
 * A page of score changes, typed by passing Item to BasePageEntity, where every Item field is a
 * non-null String.
 */
package com.syrazo.nestle.entity

class IntegralIncomeEntity : BasePageEntity<IntegralIncomeEntity.Item>() {
    data class Item(
        val changeScore: String,
        val changeType: String,
        val createTime: String,
        val monthlyInformation: String,
        val sourceNo: String
    )
}
