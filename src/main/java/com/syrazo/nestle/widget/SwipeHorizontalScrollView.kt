/*
 * A HorizontalScrollView that reports each new horizontal scroll offset to one optional callback,
 * so another view can follow its position.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * 横向滑动的表头 (或表格一行), 滑动位置变化时通知监听, HorizontalRecyclerView 用它让表头和各行一起滑动
 */
class SwipeHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    private var _scrollChangedListener: ((x: Int) -> Unit)? = null

    fun _setOnScrollChangedListener(listener: ((x: Int) -> Unit)?) {
        _scrollChangedListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The superclass handles the scroll first, and then only the new left offset l is passed
        // on. With no listener set, this behaves as a plain scroll view.
        _scrollChangedListener?.invoke(l)
    }
}
