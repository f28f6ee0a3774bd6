/*
 * Property delegates backed by the SharedPreferences file lib_attrs, read and written on each
 * access with no cache. key() builds the key from the owner's runtime class name and the property
 * name. A null owner, as with top-level properties, uses the name alone. Instances of one class
 * therefore share a value, and renaming a class or property leaves the old value unread. Writes
 * use apply, and later reads in the same process already see them. ObjectAttr stores its value as
 * Gson JSON.
 */
package com.selsaza.kotlin

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.selsaza.core.ZsxApplicationManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 保存在 SharedPreferences 中的属性, 重启应用后仍然有效:
 * ```
 * var isFirstUse: Boolean by BooleanAttr(true)
 * var user: LoginEntity? by ObjectAttr(LoginEntity::class.java)
 * ```
 * key 为 所属类名.属性名, 同一个类的不同实例读写同一个值
 */
private val preferences: SharedPreferences
    get() = ZsxApplicationManager.getApplication().getSharedPreferences("lib_attrs", Context.MODE_PRIVATE)

/**
 * Example: isFirstUse in com.app.Settings gives com.app.Settings.isFirstUse. A subclass instance
 * gets its own key because javaClass is the runtime class.
 */
private fun key(thisRef: Any?, property: KProperty<*>) =
    if (thisRef == null) property.name else "${thisRef.javaClass.name}.${property.name}"

class BooleanAttr(private val default: Boolean = false) : ReadWriteProperty<Any?, Boolean> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
        preferences.getBoolean(key(thisRef, property), default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        preferences.edit().putBoolean(key(thisRef, property), value).apply()
    }
}

/** 设置为 null 时删除 */
class StringAttr(private val default: String? = null) : ReadWriteProperty<Any?, String?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): String? =
        preferences.getString(key(thisRef, property), default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        // Null removes the key, so the next read returns default again, not null.
        if (value == null) {
            preferences.edit().remove(key(thisRef, property)).apply()
        } else {
            preferences.edit().putString(key(thisRef, property), value).apply()
        }
    }
}

/** 以 Gson 的 json 保存, 设置为 null 时删除 */
class ObjectAttr<T>(private val clazz: Class<T>) : ReadWriteProperty<Any?, T?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // A missing key reads as null.
        val json = preferences.getString(key(thisRef, property), null) ?: return null
        return try {
            Gson().fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        if (value == null) {
            preferences.edit().remove(key(thisRef, property)).apply()
        } else {
            preferences.edit().putString(key(thisRef, property), Gson().toJson(value)).apply()
        }
    }
}
