/*
 * An input filter that keeps only characters from '!' to '~', which is printable ASCII without the
 * space, and drops everything else.
 */
package com.syrazo.nestle.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * 密码输入: 只留下字母、数字和英文符号, 去掉空格、中文和表情
 */
class PasswordFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val builder = StringBuilder()
        // Example: typing "a b" yields "ab", and that text replaces the inserted range.
        for (i in start until end) {
            if (source[i] in '!'..'~') builder.append(source[i])
        }
        // 全部合法时返回 null, 保持原输入不变
        return if (builder.length == end - start) null else builder
    }
}
