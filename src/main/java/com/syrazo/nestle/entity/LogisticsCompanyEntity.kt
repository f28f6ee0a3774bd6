package com.syrazo.nestle.entity

/**
 * 物流公司; the picker shows name.
 */
data class LogisticsCompanyEntity(val code: String?, val name: String?) {
    override fun toString(): String {
        return name ?: ""
    }
}
