/*
 * An EditText that, when it is built, applies the typeface cached by TTFTextView. It keeps the
 * platform typeface when that font could not be loaded.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 数字字体的 EditText, 字体同 TTFTextView
 */
class TTFEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        TTFTextView._getTypeface(context)?.let { typeface = it }
    }
}
