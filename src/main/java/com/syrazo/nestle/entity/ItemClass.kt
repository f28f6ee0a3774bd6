/*
 * Pairs an index, name and Int resource with an Activity class that may be null.
 */
package com.syrazo.nestle.entity

import android.app.Activity

class ItemClass(val index: Int, val name: String, val res: Int, val clazz: Class<out Activity>?)
