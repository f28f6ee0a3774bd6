/*
 * Holds two trade values and a list of goods labels; of the label fields, only labelId may be
 * null.
 */
package com.syrazo.nestle.entity

data class GoodsLabelEntity(
    val crossBorderTrade: String,
    val generalTrade: String,
    val labelList: List<Label>
) {
    data class Label(
        val labelDescr: String,
        val labelId: String?,
        val labelName: String
    )
}
