package com.selsaza.kotlin

import android.content.Context
import com.google.gson.Gson

/** 没有 Context 接收者时使用 (例如 Dialog 中), 空消息不显示 */
fun toast(context: Context?, message: String?) {
    context?.toast(message)
}

/** Gson 转 json, null 返回 null */
fun Any?.toJsonString(): String? = if (this == null) null else Gson().toJson(this)

/** 与 Any?.toJsonString() 的 JVM 签名相同, 所以改名 */
@JvmName("toJsonStringOf")
fun toJsonString(any: Any?): String? = any.toJsonString()

/** 为空时使用 hint: nullOrEmptyHint(data.nickName, data.phone) */
fun nullOrEmptyHint(value: String?, hint: String?): String? = value.nullOrEmptyHint(hint)

/** 越界或 List 为 null 时返回 null */
fun <T> List<T>?.getItemOrNull(index: Int): T? = this?.getOrNull(index)
