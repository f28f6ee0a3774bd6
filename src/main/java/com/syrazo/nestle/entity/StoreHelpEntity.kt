/*
 * Models a question and its Details options; isSelect is the only var, so a selection changes in
 * place.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class StoreHelpEntity(
    val detailsList: List<Details>,
    val id: String,
    val problemName: String
) : Serializable {
    data class Details(
        val doctorHelpId: String,
        val fraction: String,
        val id: String,
        val optionAnswer: String,
        var isSelect: Boolean // 是否选中
    ) : Serializable
}
