package com.syrazo.nestle.entity

/**
 * 物料分类; a null id stands for all categories.
 */
data class MaterialCategoryEntity(val categoryName: String?, val id: String?)
