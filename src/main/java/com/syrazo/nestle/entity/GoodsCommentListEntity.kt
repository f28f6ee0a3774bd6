/*
 * Describes one page of goods reviews, using BasePageEntity's paging with Item as the element
 * type.
 */
package com.syrazo.nestle.entity

class GoodsCommentListEntity : BasePageEntity<GoodsCommentListEntity.Item>() {
    /**
     * One review; every field but the Float score is a String, including the anonymity flag and
     * the image fields.
     */
    data class Item(
        val id: String,
        val isAnonymous: String,
        val memberId: String,
        val memberImages: String,
        val memberName: String,
        val createTime: String,
        val orderCode: String,
        val reviewsContent: String,
        val reviewsImages: String,
        val score: Float,
        val shopId: String,
        val shopName: String,
        val skuId: String,
        val skuName: String,
        val status: String
    )
}
