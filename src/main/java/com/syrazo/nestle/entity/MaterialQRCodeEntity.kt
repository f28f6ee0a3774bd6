/*
 * Wraps a single QR code value as one read-only String property.
 */
package com.syrazo.nestle.entity

class MaterialQRCodeEntity(
    val qrCode: String
)
