/*
 * Holds one banner's code, id, name and group detail; its text form is the name alone.
 */
package com.syrazo.nestle.entity

data class BannerNameEntity(
    val bannerCode: String,
    val bannerId: String,
    val bannerName: String,
    val retailerGroupTypeDetailName: String
) {
    override fun toString(): String {
        return bannerName
    }
}
