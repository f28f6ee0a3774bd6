/*
 * Adds view helpers: click listeners that ignore taps less than 800 ms after the last accepted
 * tap, a random solid image fill, bold toggling and collapsible text. clipExpandToTextView waits
 * for layout when needed. clipString then measures the text, and when it runs past maxLine lines
 * it shows a clipped span with an expand label. Tapping swaps it with the full span and its fold
 * label.
 */
package com.selsaza.kotlin

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selsaza.core.utils._Span

import java.util.Random

/**
 * Shared by every view that uses either overload, so a tap on one view less than 800 ms after an
 * accepted tap on another view is also ignored.
 */
private var singleTime = 0L

fun View.setOnSingleClickListener(listener: View.OnClickListener?) {
    setOnClickListener {
        if ( System.currentTimeMillis() - singleTime < 800L ) return@setOnClickListener
        singleTime = System.currentTimeMillis()
        listener?.onClick(it)
    }
}

/** 与上次点击间隔不足 800ms 时忽略本次点击 */
fun View.setOnSingleClickListener(listener: (View) -> Unit) {
    setOnClickListener {
        if (System.currentTimeMillis() - singleTime < 800L) return@setOnClickListener
        singleTime = System.currentTimeMillis()
        listener(it)
    }
}

fun ImageView.randomColor() {
    // nextInt(255) yields 0 to 254 for each channel.
    val random = Random()
    val rgb =
        Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255))
    setImageDrawable(ColorDrawable(rgb))
}

fun TextView.setTextBold(isBold: Boolean){
    typeface = if (isBold) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
}

fun TextView.clipExpandToTextView(
    message: String?,
    maxLine: Int = 1,
    expand: String = "全文",
    fold: String = "收起",
    textColor: Int = Color.BLUE
) {
    // A measured width of zero means no layout has happened yet, so post defers the work until
    // after layout, when tv.width is real.
    if (measuredWidth==0) {
        post { clipString  (this,message,maxLine, expand, fold, textColor) }
    }else{
        clipString  (this,message,maxLine, expand, fold, textColor)
    }
}

private fun clipString(
    tv: TextView,
    message: String?,
    maxLine : Int = 1,
    expand: String = "全文",
    fold: String = "收起",
    textColor: Int = Color.BLUE
) {
    if (message.isNullOrEmpty()) {
        tv.text = ""
        return
    }

    // Wraps at the text area width, which is the view width minus the left and right padding.
    val layout = StaticLayout(
        message, tv.paint, tv.width - tv.paddingLeft - tv.paddingRight,
        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
    )

    // 不需要折叠
    if (layout.lineCount <= maxLine) {
        tv.text = message
        return
    }

    // 需要折叠
    val summaryEndIndex = layout.getLineEnd(maxLine - 1)

    // 需要展示的文字
    val summaryContent = message.substring(0, (summaryEndIndex - 4).coerceAtLeast(0))

    class Text {
        /** 需要全部展示的文字 */
        var showFullCharSequence: CharSequence? = null

        /** 折叠后展示的文字 */
        var showClipCharSequence: CharSequence? = null
    }

    Text().also { text ->
        text.showFullCharSequence = _Span.newSpan(message)
            .append(fold)
            .setTextColor(textColor)
            .setOnClickListener(tv) { tv.text = text.showClipCharSequence }
            .build()

        text.showClipCharSequence = _Span.newSpan(summaryContent)
            .append("...")
            .append(expand)
            .setTextColor(textColor)
            .setOnClickListener(tv) { tv.text = text.showFullCharSequence }
            .build()

        tv.text = text.showClipCharSequence
    }
}
