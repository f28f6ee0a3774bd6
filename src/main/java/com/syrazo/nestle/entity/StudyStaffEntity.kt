package com.syrazo.nestle.entity

/**
 * Counts, durations, rankings, flags and times are all typed String, so any arithmetic, sorting or
 * comparison needs parsing first, and every field is non-null.
 */
data class StudyStaffEntity(
    val accountId: String,  //账号id
    val accountName: String,    //账号名称
    val accountType: String,    //账号类型
    val courseCompleteThisMonth: String,    //本月完成课程数量
    val courseCompleteTotal: String,    //总完成课程数量
    val courseNotComplete: String,   //未完成的课程数量
    val createBy: String,   //创建者id
    val createName: String, //创建者名称
    val createTime: String, //创建时间
    val id: String,
    val isDeleted: String,  //是否删除
    val learnTimeThisMonth: String, //本月学习时长
    val learnTimeTotal: String, //总学习时长
    val rankingInCountry: String,   //全国排行榜排名
    val rankingInServiceProvider: String,   //服务商排行榜排名
    val serviceProviderId: String,  //所属服务商id
    val serviceProviderName: String,    //所属服务商名称
    val shopId: String, //所属门店id
    val shopName: String,   //所属门店名称
    val updateBy: String,   //最后更新人id
    val updateName: String,  //最后更新人名称
    val updateTime: String,  //最后更新时间
    val version: String //版本号
)
