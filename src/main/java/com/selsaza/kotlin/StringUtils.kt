/*
 * Converts nullable strings into amounts and doubles: formatAmount builds a ¥-prefixed span, and
 * the smaller helpers fall back to a hint or to 0.0.
 */
package com.selsaza.kotlin

import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span

/**
 * 给金额添加人民币前缀，例如输入「1.00」，输出「¥1.00」
 *
 * rmbSize 人民币前缀大小
 */
fun String?.formatAmount(rmbSize: Int = -1, decimalTextSize: Int = 0) = when {
   // Null, empty and non-numeric input all give an empty string through the trailing elvis.
   this.isNullOrEmpty() -> ""
   else -> toDoubleOrNull()?.let { _Doubles.format(it, 2, true) }?.let { content ->
      _Span.newSpan("¥").apply {
         // The default of -1 leaves the prefix at its normal size, because only positive sizes are
         // applied.
         if (rmbSize > 0) setTextSize(rmbSize)

         if (decimalTextSize <= 0) {
            append(content)
         } else {
            // Splits at the first dot so that only the fractional part gets decimalTextSize, e.g.
            // "12.50" is appended as "12" and then ".50".
            content.indexOf(".").let {
               append(content.substring(0, it))
               append(content.substring(it))
                  .setTextSize(decimalTextSize)
            }
         }
      }.build()
   } ?: ""
}



/**
 * 判断当前字符串是否为空
 *
 * 如果为空则使用 hint 进行替换
 */
fun String?.nullOrEmptyHint(hint: String?): String? = when {
   // Both null and "" return the hint, which may itself be null.
   this.isNullOrEmpty() -> hint
   else -> this
}

/** 判断字符串和某个浮点数相等 */
fun String?.equalDoubleValue(value: Double) = (this?.toDoubleOrNull() ?: 0.0) == value

/** 字符串 To Double 值 */
fun String?.doubleValue() = this?.toDoubleOrNull() ?: 0.0
