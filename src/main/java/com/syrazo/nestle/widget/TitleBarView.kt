/*
 * Builds a title bar from XML attributes. On construction it inflates layout_title_bar into itself
 * and reads the TitleBarView styleable. It then sets, once, the title text, the back button's
 * visibility, the right-side text or icon, a divider line and the background color. The class
 * exposes no setters, so later changes have to go through the inflated child views.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.syrazo.nestle.R

class TitleBarView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true)
        // The numbers passed to typedArray below are positions in the R.styleable.TitleBarView
        // array, so reordering its attributes changes which value each read gets.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        val title = typedArray.getString(4)
        // A missing or empty title keeps the text from the inflated layout.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_titleBar_title).text = title
        }
        // Index 0 defaults to true, so only an explicit false hides the back button. INVISIBLE
        // keeps its space, so the title does not shift.
        if (!typedArray.getBoolean(0, true)) {
           findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.INVISIBLE
           findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(null)
        }
        val rightText = typedArray.getString(2)
        // Whitespace-only text counts as absent here, unlike the title check, which rejects only
        // empty text.
        if (!rightText.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_titleBar_right).text = rightText
        }
        val rightDrawable = typedArray.getDrawable(3)
        if (rightDrawable != null) {
            findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
            // setCompoundDrawables draws a drawable with the bounds it already has, so without
            // setBounds the icon would not show at its intrinsic size.
            rightDrawable.setBounds(0, 0, rightDrawable.intrinsicWidth, rightDrawable.intrinsicHeight)
            findViewById<TextView>(R.id.tv_titleBar_right).setCompoundDrawables(null, null, rightDrawable, null)
        }
        // Index 1 defaults to false, so the divider line appears only when it is set to true.
        if (typedArray.getBoolean(1, false)) {
            findViewById<View>(R.id.line).visibility = View.VISIBLE
        }
        // Without a color at index 5, the background is white.
        setBackgroundColor(typedArray.getColor(5, Color.WHITE))
        // Recycling must come after the last read, since the TypedArray cannot be used once it is
        // recycled.
        typedArray.recycle()
    }
}
