package com.syrazo.nestle.entity

/**
 * 会员列表; id opens the member detail (EmployeeInfo).
 */
class EmployeeListEntity : BasePageEntity<EmployeeListEntity.Item>() {

    data class Item(
        val id: String,
        val memberImage: String,
        val nickName: String,
        val phone: String,
        val createTime: String,
        val orderAmount: String
    )
}
