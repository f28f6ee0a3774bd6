/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.syrazo.nestle.entity

class GoodsAttrEntity {
}
