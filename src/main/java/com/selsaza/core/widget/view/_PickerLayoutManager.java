/*
 * A LinearLayoutManager for a wheel picker. onMeasure sizes the RecyclerView to visibleCount
 * items, measured from item 0, and pads both ends so the first and last items can reach the
 * center. A LinearSnapHelper, attached while the manager is attached, stops scrolling on the
 * centered item. When scrolling goes idle, that item is reported through OnSelectedViewListener.
 * After every layout and scroll, transformChildren scales and fades each child by its distance
 * from the center, using itemSize from the last measure.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚轮选择器: 显示 visibleCount 个 item, 停止滚动时中间的 item 对齐到中心并回调;
 * 离中心越远的 item 越小越透明 (最远处缩小 scale, 透明度减少 alpha)
 */
public class _PickerLayoutManager extends LinearLayoutManager {

    public interface OnSelectedViewListener {
        void onSelectedView(View view, int position);
    }

    /**
     * Clamped to at least 1 so the padding and size formulas never go negative.
     */
    private final int visibleCount;
    /**
     * The fraction removed at the farthest distance. For example, 0.3 leaves the outer items at
     * 0.7 scale. alpha works the same way for transparency.
     */
    private final float scale;
    private final float alpha;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private OnSelectedViewListener listener;
    /**
     * Main-axis size of item 0, including decorations. It stays 0 until a measure with items has
     * run.
     */
    private int itemSize;

    public _PickerLayoutManager(Context context, int orientation, boolean reverseLayout, int visibleCount, float scale, float alpha) {
        super(context, orientation, reverseLayout);
        this.visibleCount = Math.max(1, visibleCount);
        this.scale = scale;
        this.alpha = alpha;
    }

    public void _setOnSelectedViewListener(OnSelectedViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        // 前后留出空白, 第一个和最后一个 item 也能滚到中间
        view.setClipToPadding(false);
        // The snap helper's lifetime follows the attach and detach callbacks, where it is attached
        // and later released.
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        snapHelper.attachToRecyclerView(null);
        recyclerView = null;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Turning auto-measure off makes RecyclerView call this manager's onMeasure, which holds
        // the custom sizing.
        return false;
    }

    /**
     * 按第一个 item 的大小测量: 高 (横向时为宽) 为 visibleCount 个 item
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (state.getItemCount() > 0 && getItemCount() > 0) {
            // Every item is assumed to be the same size as item 0.
            View view = recycler.getViewForPosition(0);
            measureChildWithMargins(view, 0, 0);
            boolean vertical = getOrientation() == VERTICAL;
            itemSize = vertical ? getDecoratedMeasuredHeight(view) : getDecoratedMeasuredWidth(view);
            int crossSize = vertical ? getDecoratedMeasuredWidth(view) : getDecoratedMeasuredHeight(view);
            recycler.recycleView(view);
            // Example: itemSize 100 and visibleCount 5 give padding 200 on each side, inside a 500
            // extent. Item 0 then centers at 200 + 50 = 250.
            int padding = itemSize * (visibleCount - 1) / 2;
            if (recyclerView != null) {
                // Padding is reset only when it differs, so repeated measures do not keep
                // requesting layout.
                if (vertical && (recyclerView.getPaddingTop() != padding || recyclerView.getPaddingBottom() != padding)) {
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), padding, recyclerView.getPaddingRight(), padding);
                } else if (!vertical && (recyclerView.getPaddingLeft() != padding || recyclerView.getPaddingRight() != padding)) {
                    recyclerView.setPadding(padding, recyclerView.getPaddingTop(), padding, recyclerView.getPaddingBottom());
                }
            }
            // The main axis is the raw item span, while the cross axis adds the padding.
            // chooseSize then respects the spec's mode.
            int size = itemSize * visibleCount;
            if (vertical) {
                setMeasuredDimension(chooseSize(widthSpec, crossSize + getPaddingLeft() + getPaddingRight(), getMinimumWidth()),
                        chooseSize(heightSpec, size, getMinimumHeight()));
            } else {
                setMeasuredDimension(chooseSize(widthSpec, size, getMinimumWidth()),
                        chooseSize(heightSpec, crossSize + getPaddingTop() + getPaddingBottom(), getMinimumHeight()));
            }
            return;
        }
        // Without items there is nothing to measure from, so the default measuring applies.
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Children are transformed after each layout as well as after scrolls, so the first frame
        // is already scaled.
        transformChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    /**
     * 滚动到 position 并停在中间
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Aligns the target's center with the box's center instead of the default edge
                // alignment.
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) return;
        // findSnapView returns the child nearest the center, which is the item the snap settled
        // on.
        View view = snapHelper.findSnapView(this);
        if (view != null) listener.onSelectedView(view, getPosition(view));
    }

    // 按到中心的距离缩放和透明
    private void transformChildren() {
        boolean vertical = getOrientation() == VERTICAL;
        float center = vertical ? getHeight() / 2f : getWidth() / 2f;
        // 最远可见 item 的距离
        float maxDistance = itemSize > 0 ? itemSize * Math.max(1, visibleCount - 1) / 2f : center;
        // Skips the work when the size is still 0, which also avoids dividing by zero.
        if (maxDistance <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            float childCenter = vertical
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            // Clamped to 1, so children beyond the farthest visible slot get no smaller or
            // fainter.
            float fraction = Math.min(1f, Math.abs(childCenter - center) / maxDistance);
            float childScale = 1f - scale * fraction;
            child.setScaleX(childScale);
            child.setScaleY(childScale);
            child.setAlpha(1f - alpha * fraction);
        }
    }
}
