package com.syrazo.nestle.entity

/**
 * 地区 of one level under parentCode; the picker shows name.
 */
data class AreaEntity(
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
