/*
 * Holds a SKU and SPU with a reassignable list of QR code entries.
 */
package com.syrazo.nestle.entity

data class QrCodeReceiveEntity(
    var qrCodeList: List<QrCode>,
    val skuId: String,
    val skuName: String,
    val spuId: String,
    val spuName: String
) {
    /**
     * Each entry's error state is kept as string fields.
     */
    data class QrCode(
        val boxCode: String,
        val errorMsg: String,
        val isError: String,
        val qrCode: String
    )
}
