/*
 * Pairs a box code with a QR code, plus error flag and message.
 */
package com.syrazo.nestle.entity

data class QRGoodsCodeEntity(
        val boxCode: String,
        val errorMsg: String,
        val isError: String,
        val qrCode: String)
