/*
 * A vertical RecyclerView whose rows scroll sideways in step with a bound header
 * SwipeHorizontalScrollView. Horizontal drags are detected by _checkSwipe in both the intercept
 * and touch handlers, and they move the header rather than the rows. The header's scroll listener
 * then pushes its scrollX to every visible row. onLayout and onScrolled apply it again to rows
 * that appear or are reused. Until bindHeadScrollView is called, nothing is intercepted and the
 * list acts as a plain RecyclerView. The fields from downX to isSwipe hold the state of one
 * gesture and are reset on ACTION_DOWN.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 可横向滑动的表格 (竖向列表): 表头是一个 SwipeHorizontalScrollView, 每一行跟着表头的横向位置滑动。
 * 在列表上横向拖动时滑动的是表头, 再由表头带动所有行; 行里有 SwipeHorizontalScrollView 时滑它, 没有时滑整行
 */
class HorizontalRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var headScrollView: SwipeHorizontalScrollView? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Obtained lazily on the first swipe event and recycled on UP or CANCEL, so at most one exists
     * at a time.
     */
    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var isSwipe = false

    fun bindHeadScrollView(headView: SwipeHorizontalScrollView) {
        headScrollView = headView
        // The listener keeps the rows following later header scrolls. The direct call aligns the
        // rows already shown with the header's current offset.
        headView._setOnScrollChangedListener { _scrollChildren(it) }
        _scrollChildren(headView.scrollX)
    }

    // 所有可见行滑到表头的位置
    private fun _scrollChildren(x: Int) {
        // Only attached children are moved. Rows attached later are aligned by onLayout.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            (_findSwipeView(child) ?: child).scrollTo(x, 0)
        }
    }

    /**
     * Depth-first search that returns the first match. If none is found, the caller scrolls the
     * whole row view.
     */
    private fun _findSwipeView(view: View): SwipeHorizontalScrollView? {
        if (view is SwipeHorizontalScrollView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                _findSwipeView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    // 新出现 (或复用) 的行在布局后对齐表头
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        headScrollView?.let { _scrollChildren(it.scrollX) }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        headScrollView?.let { _scrollChildren(it.scrollX) }
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        // Reports the header's horizontal range so parents see the list as scrollable exactly when
        // the header is.
        return headScrollView?.canScrollHorizontally(direction) ?: super.canScrollHorizontally(direction)
    }

    // 横向拖动超过 touchSlop 且横向多于竖向时, 算作横向滑动
    private fun _checkSwipe(e: MotionEvent): Boolean {
        if (headScrollView == null) return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                lastX = e.x
                isSwipe = false
            }
            // Example with touchSlop 16: moving 20 px sideways and 10 px down starts a swipe, but
            // 20 px sideways and 25 px down does not. lastX is reset so the slop distance is not
            // applied as a jump.
            MotionEvent.ACTION_MOVE -> if (!isSwipe && abs(e.x - downX) > touchSlop && abs(e.x - downX) > abs(e.y - downY)) {
                isSwipe = true
                lastX = e.x
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return isSwipe
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Once isSwipe is true, the gesture is taken from the row views and routed to
        // onTouchEvent.
        return _checkSwipe(e) || super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Non-swipe events, including a DOWN that reaches this method, go to normal vertical
        // handling.
        if (!_checkSwipe(e)) return super.onTouchEvent(e)
        val headView = headScrollView!!
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // dx is truncated to whole pixels, and only dx is removed from lastX so the
                // fraction carries over. Example: lastX 100 and x 97.6 give dx 2 and lastX 98, and
                // the remaining 0.4 px is kept.
                val dx = (lastX - e.x).toInt()
                headView.scrollBy(dx, 0)
                lastX -= dx
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (e.actionMasked == MotionEvent.ACTION_UP) {
                    tracker.computeCurrentVelocity(1000)
                    // The sign is flipped because a finger moving right has positive velocity but
                    // must scroll the content left.
                    headView.fling(-tracker.xVelocity.toInt())
                }
                tracker.recycle()
                velocityTracker = null
                isSwipe = false
            }
        }
        return true
    }
}
