/*
 * Kotlin entry points that forward to Intents. The reified forms turn the type argument into a
 * Class, so callers name the target Activity only as a type. The Class-taking forms cover Context
 * and Fragment receivers. The Context forms get NEW_TASK added for non-Activity contexts, because
 * they go through Intents.internalStartActivity.
 */
package com.selsaza.kotlin

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/** startActivity<WebActivity>("EXTRA-ID" to "1") */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    Intents.internalStartActivity(this, T::class.java, *params)

/** startActivityForResult<OrderPayActivity>(55, "EXTRA-ID" to id) */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivityForResult(this, T::class.java, requestCode, *params)

fun Context.internalStartActivity(tclass: Class<out Activity>, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivity(this, tclass, *params)

/**
 * Starts through the fragment. Extras are built with requireContext(), which throws if the
 * fragment is not attached.
 */
fun Fragment.internalStartActivity(tclass: Class<out Activity>, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivity(this, tclass, *params)
