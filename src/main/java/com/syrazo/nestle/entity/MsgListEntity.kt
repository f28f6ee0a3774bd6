/*
 * Paged list of messages, reusing BasePageEntity with Item as its element type.
 */
package com.syrazo.nestle.entity

class MsgListEntity : BasePageEntity<MsgListEntity.Item>() {

    /**
     * Only images and imageOrCharacter may be null.
     */
    data class Item(
        val id: String,
        val isUnReadMsg: String,
        val msgContent: String,
        val msgTitle: String,
        val images: MutableList<String>?,
        val imageOrCharacter: String?,
        val showTime: String,
    )
}
