/*
 * Holds two config values: serviceTelShop and a nullable isShowGrayTheme flag.
 */
package com.syrazo.nestle.entity

data class SystemConfigEntity(
    val serviceTelShop: String,
    val isShowGrayTheme: Boolean?
)
