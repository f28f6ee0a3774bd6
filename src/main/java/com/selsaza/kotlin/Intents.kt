/*
 * Builds explicit Intents for an Activity class, copies each key/value pair into extras by runtime
 * type, and starts them. They can be started from a Context, from an Activity or Fragment for a
 * result, or from a Fragment. All public entries go through createIntent and putExtra. The array
 * overloads serve callers that already hold an Array. They carry a @JvmName because a vararg and
 * an array parameter have the same JVM signature. Pairs are applied in order, so a repeated key
 * keeps its last value.
 */
package com.selsaza.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * 启动 Activity, 参数以 "key" to value 传入 extras
 * ```
 * Intents.internalStartActivity(this, WebActivity::class.java, "EXTRA-ID" to "1")
 * Intents.internalStartActivity<WebActivity>(this, "EXTRA-ID" to "1")
 * Intents.internalStartActivityForResult(this, OrderPayActivity::class.java, 55, "EXTRA-ID" to id)
 * ```
 */
object Intents {

    fun internalStartActivity(context: Context, tclass: Class<out Activity>, vararg params: Pair<String, Any?>) {
        val intent = createIntent(context, tclass, params)
        // NEW_TASK only for non-Activity contexts, such as an Application, which cannot start an
        // activity in an existing task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmName("internalStartActivityArray")
    fun internalStartActivity(context: Context, tclass: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        internalStartActivity(context, tclass, *params)

    /** Intents.internalStartActivity<WebActivity>(this, "EXTRA-ID" to "1") */
    inline fun <reified T : Activity> internalStartActivity(context: Context, vararg params: Pair<String, Any?>) =
        internalStartActivity(context, T::class.java, *params)

    /**
     * Fragment overloads start through the fragment and add no flag. requireContext() throws when
     * the fragment is not attached.
     */
    fun internalStartActivity(context: Fragment, tclass: Class<out Activity>, vararg params: Pair<String, Any?>) =
        context.startActivity(createIntent(context.requireContext(), tclass, params))

    @JvmName("internalStartActivityArray")
    fun internalStartActivity(context: Fragment, tclass: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        internalStartActivity(context, tclass, *params)

    /**
     * The result goes back to this Activity's onActivityResult; the Fragment overloads below
     * deliver to the fragment.
     */
    fun internalStartActivityForResult(context: Activity, tclass: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
        context.startActivityForResult(createIntent(context, tclass, params), requestCode)

    @JvmName("internalStartActivityForResultArray")
    fun internalStartActivityForResult(context: Activity, tclass: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) =
        internalStartActivityForResult(context, tclass, requestCode, *params)

    fun internalStartActivityForResult(context: Fragment, tclass: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
        context.startActivityForResult(createIntent(context.requireContext(), tclass, params), requestCode)

    @JvmName("internalStartActivityForResultArray")
    fun internalStartActivityForResult(context: Fragment, tclass: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) =
        internalStartActivityForResult(context, tclass, requestCode, *params)

    private fun createIntent(context: Context, tclass: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(context, tclass)
        params.forEach { (key, value) -> putExtra(intent, key, value) }
        return intent
    }

    @Suppress("UNCHECKED_CAST")
    private fun putExtra(intent: Intent, key: String, value: Any?) {
        // The first matching branch wins, so String comes before CharSequence and Bundle before
        // Parcelable. Typed arrays come before the Serializable catch-all. A String therefore uses
        // the String overload.
        when (value) {
            // The cast picks one overload for a bare null. The key is then present with a null
            // value.
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is FloatArray -> intent.putExtra(key, value)
            is DoubleArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
            is CharArray -> intent.putExtra(key, value)
            is ShortArray -> intent.putExtra(key, value)
            is ByteArray -> intent.putExtra(key, value)
            is Array<*> -> when {
                // isArrayOf checks the array's element class. arrayOf("a") is a String array,
                // while arrayOf<Any>("a") falls through to the Serializable branch, which accepts
                // it because Java arrays are Serializable.
                value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String>)
                value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<CharSequence>)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable>)
                else -> intent.putExtra(key, value as Serializable)
            }
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
}

/** 与 Context.internalStartActivity 的 JVM 签名相同, 所以放在这个文件 */
fun internalStartActivity(context: Context, tclass: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
    Intents.internalStartActivity(context, tclass, *params)
