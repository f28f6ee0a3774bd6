package com.syrazo.nestle.entity

/**
 * 消息详情, msgContent 为 HTML
 */
data class ArticleMsgEntity(
    val msgTitle: String?,
    val showTime: String?,
    val msgContent: String?
)
