/*
 * Describes a level by its start and end scores, name, logo and default flag.
 */
package com.syrazo.nestle.entity

data class LevelListEntity(
    val endScore: Double,
    val id: String,
    val levelLogo: String,
    val levelName: String,
    val isDefault: String,
    val startScore: Double
)
