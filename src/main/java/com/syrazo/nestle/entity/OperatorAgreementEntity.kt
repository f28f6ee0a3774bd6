/*
 * Serializable agreement record; isSign is its only mutable field and defaults to false when
 * omitted.
 */
package com.syrazo.nestle.entity

import java.io.Serializable

data class OperatorAgreementEntity(
        val content: String,
        val contentType: String,
        val id: String,
        val sysType: String,
        val title: String,
        val readTime:Int,
        var isSign:Boolean = false,
):Serializable
