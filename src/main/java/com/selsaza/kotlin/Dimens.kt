package com.selsaza.kotlin

import android.content.res.Resources
import kotlin.math.roundToInt

/** dp 转 px: 8.dp() */
fun Int.dp(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** dp 转 px: 8.dp */
val Int.dp: Int
    get() = dp()

/** dp 转 px: dp(8), 与 Int.dp() 的 JVM 签名相同, 所以改名 */
@JvmName("dpOf")
fun dp(value: Int): Int = value.dp()
