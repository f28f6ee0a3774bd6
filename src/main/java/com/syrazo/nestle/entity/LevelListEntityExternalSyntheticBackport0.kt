/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.syrazo.nestle.entity

class LevelListEntityExternalSyntheticBackport0
