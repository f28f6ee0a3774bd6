/*
 * Groups registration request fields as strings; implementing Serializable allows Java object
 * serialization of instances.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class RegisterParam(
    val userName: String,
    val smsCode: String,
    val businessImage: String,
    val companyName: String,
    val companyCode: String,
    val legalName: String,
) : Serializable
