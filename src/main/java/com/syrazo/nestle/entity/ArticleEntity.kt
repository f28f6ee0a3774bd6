package com.syrazo.nestle.entity

/**
 * contentType "1": content is HTML; otherwise the article is image1 and image2.
 */
data class ArticleEntity(
    val id: String?,
    val title: String?,
    val contentType: String?,
    val content: String?,
    val image1: String?,
    val image2: String?
)
