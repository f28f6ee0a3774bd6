/*
 * Plain member record that implements Serializable, so instances can be written by Java object
 * serialization.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class MemberInfo(
    val id: String,
    val image: String,
    val nickName: String,
    val phone: String,
    val shopId: String,
    val shopName: String
) : Serializable
