package com.syrazo.nestle.entity

//积分值
data class IntegralValueEntity(
    val haveMonthExpiredScore: String,
    val monthExpireScore: String,
    val userId: String,
    val userName: String,
    val userScore: String
)
