/*
 * A TextView that sets a font read from the app assets when it is built. The companion object
 * caches the loaded Typeface, so every instance, and TTFEditText too, shares one object.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 数字字体的 TextView: 整个文本用 assets/fonts/number.ttf, 字体里没有的字 (中文) 由系统字体补上
 */
class TTFTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        _getTypeface(context)?.let { typeface = it }
    }

    companion object {
        private var _typeface: Typeface? = null

        // 字体只读一次; 读不到时用系统字体
        fun _getTypeface(context: Context): Typeface? {
            if (_typeface == null) {
                // A failed read gives null and leaves the cache empty, so the next view built
                // tries the asset again.
                _typeface = runCatching { Typeface.createFromAsset(context.applicationContext.assets, "fonts/number.ttf") }.getOrNull()
            }
            return _typeface
        }
    }
}
