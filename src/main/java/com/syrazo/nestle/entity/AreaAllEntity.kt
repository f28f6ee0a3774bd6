package com.syrazo.nestle.entity

/**
 * 省市区, childList holds the next level; the picker shows name.
 */
data class AreaAllEntity(
    val childList: List<AreaAllEntity>?,
    val code: String,
    val level: Int,
    val name: String,
    val parentCode: String,
    val sapCode: String
) {
    override fun toString(): String {
        return name
    }
}
