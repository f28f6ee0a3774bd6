/*
 * Holds a three-level goods category tree in which top entries hold Child entries and each Child
 * holds ChildX leaves.
 */
package com.syrazo.nestle.entity

data class GoodsCategoryEntity(
    val appletShowName: String,
    val categoryId: String,
    val child: List<Child>,
    val level: String,
    val pid: String
) {
    data class Child(
        val appletShowName: String,
        val categoryId: String,
        val child: List<ChildX>,
        val level: String,
        val pid: String
    )

    /**
     * ChildX has no child list, so the tree stops here; as a plain class it compares by reference.
     */
    class ChildX(
        val appletShowName: String,
        val categoryId: String,
        val level: String,
        val pid: String
    )
}
