/*
 * Holds one uploaded file's URL.
 */
package com.syrazo.nestle.entity

/**
 * A plain class, so it gets no generated equals.
 */
class UploadEntity(
    val fileUrl: String
)
