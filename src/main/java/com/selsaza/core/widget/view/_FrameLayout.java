/*
 * A FrameLayout that applies the shared shape background, aspect ratio and corner clipping through
 * _ShapeHelper. It can let one child, named by resource id, be dragged with ViewDragHelper. Touch
 * events flow through onInterceptTouchEvent and onTouchEvent into the helper. DragCallback clamps
 * the child inside the padding, marks it as dragged, and optionally settles it to the nearer side.
 * computeScroll drives that settle animation. onLayout restores the dragged position after each
 * layout pass.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.selsaza.core.R;

/**
 * FrameLayout: 形状背景、宽高比、圆角裁剪;
 * lib_dragViewId 指定的子 View 可以拖动, lib_dragAutoKeepSide 时松手后贴到最近的左右边
 */
public class _FrameLayout extends FrameLayout {

    /**
     * Width divided by height. 0, the default, disables the aspect sizing.
     */
    private float aspectRatio;
    /**
     * 0 means dragging is off and no drag helper is created.
     */
    private int dragViewId;
    private boolean dragAutoKeepSide;
    private ViewDragHelper dragHelper;
    // 拖动过后, 重新布局时保留拖动的位置
    private boolean dragged;

    /**
     * Without attributes none of the features is configured and dragHelper stays null.
     */
    public _FrameLayout(Context context) {
        super(context);
    }

    public _FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _FrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // All features come from XML attributes, so there is nothing to read without them.
        if (attrs == null) return;
        int[] styleable = R.styleable._FrameLayout;
        TypedArray ta = context.obtainStyledAttributes(attrs, styleable);
        _ShapeHelper.applyBackground(this, ta, styleable);
        aspectRatio = ta.getFloat(R.styleable._FrameLayout_lib_aspectRatio, 0);
        // A radius of 0 or less leaves clipping off.
        _ShapeHelper.clipRadius(this, ta.getDimensionPixelSize(R.styleable._FrameLayout_lib_clipRadius, 0));
        dragViewId = ta.getResourceId(R.styleable._FrameLayout_lib_dragViewId, 0);
        dragAutoKeepSide = ta.getBoolean(R.styleable._FrameLayout_lib_dragAutoKeepSide, false);
        ta.recycle();
        if (dragViewId != 0) dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a ratio of 2 and an exact width of 600, the height is forced to exactly
        // 300.
        super.onMeasure(widthMeasureSpec, _ShapeHelper.aspectHeightSpec(aspectRatio, widthMeasureSpec, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout.onLayout puts children back at their gravity position. The dragged child's
        // offsets are saved before super and restored afterwards, so a relayout does not undo the
        // drag.
        View dragView = dragged ? findViewById(dragViewId) : null;
        int dragLeft = dragView == null ? 0 : dragView.getLeft();
        int dragTop = dragView == null ? 0 : dragView.getTop();
        super.onLayout(changed, left, top, right, bottom);
        if (dragView != null) {
            dragView.offsetLeftAndRight(dragLeft - dragView.getLeft());
            dragView.offsetTopAndBottom(dragTop - dragView.getTop());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the helper decides a drag started, the gesture is taken from the children.
        if (dragHelper != null && dragHelper.shouldInterceptTouchEvent(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragHelper != null) {
            View dragView = findViewById(dragViewId);
            // The event is consumed only when a capture is already in progress or the touch lies
            // on the drag view. Other touches fall through to FrameLayout.
            if (dragHelper.getCapturedView() != null || (dragView != null
                    && dragHelper.isViewUnder(dragView, (int) event.getX(), (int) event.getY()))) {
                dragHelper.processTouchEvent(event);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle animation started in onViewReleased until it reports
        // finished.
        if (dragHelper != null && dragHelper.continueSettling(true)) postInvalidateOnAnimation();
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the child whose id matches lib_dragViewId can be captured.
            return child.getId() == dragViewId;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the child's left edge between paddingLeft and the width minus paddingRight
            // minus the child width. The vertical clamp works the same way.
            return Math.max(getPaddingLeft(), Math.min(left, getWidth() - getPaddingRight() - child.getWidth()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return Math.max(getPaddingTop(), Math.min(top, getHeight() - getPaddingBottom() - child.getHeight()));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A positive range lets ViewDragHelper treat motion along this axis as a drag during
            // interception.
            return getWidth() - child.getWidth();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getHeight() - child.getHeight();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Any movement sets the flag that makes onLayout keep the dragged position from then
            // on.
            dragged = true;
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            if (!dragAutoKeepSide) return;
            int center = releasedChild.getLeft() + releasedChild.getWidth() / 2;
            // The child snaps to the side its center is nearer to. Example: width 1000 and a
            // 200-wide child at left 500 give center 600 ≥ 500, so it goes to 1000 − paddingRight
            // − 200. The top is kept.
            int left = center < getWidth() / 2 ? getPaddingLeft() : getWidth() - getPaddingRight() - releasedChild.getWidth();
            // invalidate triggers computeScroll, which runs the settle animation.
            dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
            invalidate();
        }
    }
}

