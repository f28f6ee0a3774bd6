package com.syrazo.nestle.entity

/**
 * 支付结果, status "1" 为已支付
 */
data class PayStatusEntity(val status: String?)
