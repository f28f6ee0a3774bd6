package com.syrazo.nestle.entity

/**
 * 开户行; the picker shows name.
 */
data class BankListEntity(val code: String?, val name: String?) {
    override fun toString(): String {
        return name ?: ""
    }
}
