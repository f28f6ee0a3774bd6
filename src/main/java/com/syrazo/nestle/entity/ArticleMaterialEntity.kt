package com.syrazo.nestle.entity

/**
 * contentType "2": materialImages is a comma-separated list of image URLs; otherwise
 * materialContent is HTML.
 */
data class ArticleMaterialEntity(
    val contentType: String?,
    val materialImages: String?,
    val materialContent: String?
)
