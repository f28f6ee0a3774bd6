package com.syrazo.nestle.entity

/**
 * 搜索历史, 本地保存, 按 currentDate 排序
 */
data class History(var keyword: String?, var currentDate: Long)
