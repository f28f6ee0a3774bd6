/*
 * Holds one topic's full detail as a serializable data class, keeping counts, times and flags as
 * strings rather than numbers.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Every parameter is non-null and has no default, so each value, including memberList, must be
 * supplied at construction.
 */
data class TopicInfoEntity(
    val accountId: String,
    val accountName: String,
    val accountType: String,
    val actRuleImage: String,
    val assistId: String,
    val assistName: String,
    val boostNum: String,
    val createTime: String,
    val displayUrl: String,
    val doorHeadUrl: String,
    val shelvesUrl: String,
    val endTime: String,
    val frontCoverImage: String,
    val frontPosterImage: String,
    val id: String,
    val likes: String,
    val memberList: List<String>,
    val msg: String,
    val ranking: String,
    val views: String,
    val status: String,
    val shopId: String,
    val shopName: String,
    val signUpFlag: String,
    val qrCodeBase64:String,
    val startTime: String
):Serializable
