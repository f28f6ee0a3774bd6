/*
 * A page of labels, where each Item holds a label name and a list of Range entries.
 */
package com.syrazo.nestle.entity

class IntegralLabelEntity : BasePageEntity<IntegralLabelEntity.Item>() {
    data class Item(
        val labelName: String,
        val rangeList: List<Range>,
    )

    /**
     * Only integralRangeEnd is nullable, while the start bound is a non-null String.
     */
    data class Range(
        val id: String,
        val labelId: String,
        val integralRangeStart: String,
        val integralRangeEnd: String?
    )
}
