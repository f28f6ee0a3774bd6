/*
 * Draws one rounded bar per page of a bound ViewPager, white for the current page and
 * half-transparent for the others. setupWithViewPager attaches a listener that redraws on page
 * selection. Measuring and drawing read the page count and current item from the pager each time.
 * With no pager or adapter, the count is 0 and only the padding is measured.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 轮播图指示器: 每页一条短线, 当前页的线高亮
 */
class LinePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The sizes are in dp and converted to pixels with the screen density.
     */
    private val lineWidth = 12 * resources.displayMetrics.density
    private val lineGap = 4 * resources.displayMetrics.density
    private val lineHeight = 3 * resources.displayMetrics.density
    private var viewPager: ViewPager? = null

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            invalidate()
        }
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        // 可重复调用 (换了 adapter 后再绑), 监听只留一个
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)
        requestLayout()
        invalidate()
    }

    /**
     * The count is read live, so a changed adapter needs setupWithViewPager or requestLayout to be
     * measured again.
     */
    private val count: Int get() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: 3 pages give 3 × 12 + 2 × 4 = 44 dp, plus padding.
        val width = if (count == 0) 0f else count * lineWidth + (count - 1) * lineGap
        setMeasuredDimension(
            resolveSize((width + paddingLeft + paddingRight).toInt(), widthMeasureSpec),
            resolveSize((lineHeight + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val current = viewPager?.currentItem ?: 0
        // Centers the bar vertically inside the padded area.
        val top = paddingTop + (height - paddingTop - paddingBottom - lineHeight) / 2
        for (i in 0 until count) {
            paint.color = if (i == current) Color.WHITE else Color.parseColor("#80FFFFFF")
            // Each bar starts one bar width plus one gap after the previous one.
            val left = paddingLeft + i * (lineWidth + lineGap)
            canvas.drawRoundRect(left, top, left + lineWidth, top + lineHeight, lineHeight / 2, lineHeight / 2, paint)
        }
    }
}
