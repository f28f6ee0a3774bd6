/*
 * Holds an SKU and SPU pair with its QR code entries, each with box code and error fields.
 */
package com.syrazo.nestle.entity

data class InventoryQrCodeEntity (
    val qrCodeList: List<QrCode>,
    val skuId: String,
    val skuName: String,
    val spuId: String,
    val spuName: String
) {
    /**
     * isError is typed as String, not Boolean, so callers must compare its text.
     */
    data class QrCode(
        val boxCode: String,
        val errorMsg: String,
        val isError: String,
        val qrCode: String
    )
}
