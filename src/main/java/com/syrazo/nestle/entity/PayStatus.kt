/*
 * Holds an immutable payment result as a type string plus a success flag.
 */
package com.syrazo.nestle.entity

class PayStatus(
    val type: String,
    val isSuccess: Boolean //true:支付成功 false:支付失败
)
