/*
 * Carries one app version record with its update flags, platform string and url.
 */
package com.syrazo.nestle.entity

data class VersionEntity (
    val appVersion: String,
    val description: String,
    val isApk: Boolean,
    val isForceUpdate: Boolean,
    val isNeedUpdate: Boolean,
    val os: String,
    val url: String
)
