/*
 * Holds a token, role code, real name and status as read-only strings.
 */
package com.syrazo.nestle.entity

class LoginEntity(
    val token: String,
    val roleCode: String,
    val realName: String,
    val status: String,
)
