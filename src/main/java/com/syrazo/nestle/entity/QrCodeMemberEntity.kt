/*
 * Pages member records through BasePageEntity; each Item implements Serializable, so it can be
 * written with Java serialization.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

class QrCodeMemberEntity : BasePageEntity<QrCodeMemberEntity.Item>() {
    data class Item(
        val babyBirthday: String,
        val memberId: String,
        val nickName: String,
        val phone: String,
        val terminalCode: String,
        val wyethUnionId: String
    ) :Serializable
}
