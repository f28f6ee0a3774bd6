/*
 * Describes one paged list of tasks whose Items carry titles, icon, type, status and audit fields
 * as strings.
 */
package com.syrazo.nestle.entity

/**
 * 积分任务
 */
class IntegralTaskEntity :
    BasePageEntity<IntegralTaskEntity.Item>() {
    /**
     * All fields are non-null Strings with no defaults.
     */
    data class Item(
        val createBy: String,
        val createName: String,
        val createTime: String,
        val id: String,
        val jobDeputyTitle: String,
        val jobIcon: String,
        val jobType: String,
        val jobMainTitle: String,
        val status: String,
        val updateBy: String,
        val updateName: String,
        val updateTime: String
    )
}
