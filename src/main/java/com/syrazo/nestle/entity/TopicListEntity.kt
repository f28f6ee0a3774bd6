/*
 * Describes a paged list of topic summaries, with each row held as a nested Item.
 */
package com.syrazo.nestle.entity

class TopicListEntity : BasePageEntity<TopicListEntity.Item>() {
    /**
     * Unlike TopicInfoEntity, Item does not implement Serializable.
     */
    data class Item(
        val actRuleImage: String,
        val assistName: String,
        val createName: String,
        val createTime: String,
        val endTime: String,
        val frontCoverImage: String,
        val frontPosterImage: String,
        val id: String,
        val startTime: String,
        val status: String,
        val statusDesc: String
    )
}
