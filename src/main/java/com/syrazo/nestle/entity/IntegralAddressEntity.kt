package com.syrazo.nestle.entity

import java.io.Serializable

/**
 * Description 积分商城地址列表数据类
 * @param areaNames 省/市/区
 * @param address 详细地址
 * @param contact 联系人
 * @param id 地址ID
 * @param memberId 会员ID
 * @param isDefault 是否默认地址
 * @param phone 手机号
 */
data class IntegralAddressEntity(
    val areaNames:String,
    val address:String,
    val contact:String,
    val id:String,
    val memberId:String,
    val isDefault:String,
    val phone:String,
    var isShowPhone:Boolean = false
):Serializable
