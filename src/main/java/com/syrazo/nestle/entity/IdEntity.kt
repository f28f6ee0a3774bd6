/*
 * Wraps a single nullable id in a data class.
 */
package com.syrazo.nestle.entity

data class IdEntity(val id: String?)
