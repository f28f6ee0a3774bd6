/*
 * A ViewPager that can block swiping, size its height from its width, clip its corners and move
 * through pages on a timer. The two-argument constructor reads the attributes once, and
 * isDefaultAutoScroll is the fallback that subclasses can override. One Runnable drives auto
 * scroll. startAutoScroll removes it before posting, so copies do not stack. setAdapter, attach, a
 * visible window and touch up or cancel restart it. Touch down, detach and a hidden window stop
 * it. _CoverModeTransformer is a separate PageTransformer for a stacked look.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selsaza.core.R;

/**
 * ViewPager: lib_scrollable 是否可以滑动, lib_aspectRatio 宽高比, lib_clipRadius 圆角,
 * lib_autoScroll / lib_interval 自动滚动 (最后一页后回到第一页), lib_parentIsRefresh 滑动时不让父布局 (下拉刷新) 拦截
 */
public class _ViewPager extends ViewPager {

    private boolean scrollable = true;
    private float aspectRatio;
    private boolean autoScroll;
    private int interval = 5000;
    private boolean parentIsRefresh;

    /**
     * Steps one page with animation and jumps from the last page to 0 without it. With 3 pages the
     * order is 0, 1, 2, 0. With fewer than 2 pages it returns before reposting, so the loop ends
     * until startAutoScroll runs again.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter == null || adapter.getCount() < 2) return;
            int next = getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                setCurrentItem(0, false);
            } else {
                setCurrentItem(next, true);
            }
            postDelayed(this, interval);
        }
    };

    public _ViewPager(Context context) {
        super(context);
        // This constructor reads no attributes, so only isDefaultAutoScroll decides.
        autoScroll = isDefaultAutoScroll();
    }

    public _ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoScroll = isDefaultAutoScroll();
        if (attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._ViewPager);
        scrollable = ta.getBoolean(R.styleable._ViewPager_lib_scrollable, true);
        aspectRatio = ta.getFloat(R.styleable._ViewPager_lib_aspectRatio, 0);
        // lib_autoScroll, when present, overrides the subclass default.
        autoScroll = ta.getBoolean(R.styleable._ViewPager_lib_autoScroll, autoScroll);
        // Zero or negative turns the timer off, because startAutoScroll posts only for a positive
        // interval.
        interval = ta.getInt(R.styleable._ViewPager_lib_interval, interval);
        parentIsRefresh = ta.getBoolean(R.styleable._ViewPager_lib_parentIsRefresh, false);
        _ShapeHelper.clipRadius(this, ta.getDimensionPixelSize(R.styleable._ViewPager_lib_clipRadius, 0));
        ta.recycle();
    }

    /**
     * 没有设置 lib_autoScroll 时是否自动滚动
     */
    protected boolean isDefaultAutoScroll() {
        return false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Restarts the timer from zero for the new adapter; startAutoScroll still checks
        // autoScroll.
        startAutoScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, _ShapeHelper.aspectHeightSpec(aspectRatio, widthMeasureSpec, heightMeasureSpec));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent gets events even when scrollable is false, so pausing also works on a
        // pager that cannot be swiped.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时暂停自动滚动
                stopAutoScroll();
                // Stops ancestors from intercepting for the rest of the gesture; up and cancel
                // release it.
                if (parentIsRefresh && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                if (parentIsRefresh && getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while not scrollable keeps the pager from starting a drag and leaves
        // touches to the children.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the callback before detaching so no page change runs on a detached view.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    private void startAutoScroll() {
        removeCallbacks(autoScrollRunnable);
        if (autoScroll && interval > 0) postDelayed(autoScrollRunnable, interval);
    }

    private void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
    }

    /**
     * 层叠效果: 两边的页面缩小, 并向当前页移动 pageMargin 叠在它下面
     * (ViewPager 需要设置左右 padding 和 clipToPadding=false 才能看到两边的页面)
     */
    public static class _CoverModeTransformer implements ViewPager.PageTransformer {
        private final ViewPager viewPager;
        private final int pageMargin;
        private final int scaleOffset;

        /**
         * @param pageMargin  两边页面叠在当前页下面的宽度 px
         * @param scaleOffset 两边页面上下各缩进的高度 px
         */
        public _CoverModeTransformer(ViewPager viewPager, int pageMargin, int scaleOffset) {
            this.viewPager = viewPager;
            this.pageMargin = pageMargin;
            this.scaleOffset = scaleOffset;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            // ViewPager 的 position 没有减去 paddingLeft, 这里修正为当前页为 0
            int clientWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
            // Example: width 1000 and padding 100 on each side give a client width of 800. 100/800
            // = 0.125 is subtracted, so the page at the left padding edge reads 0.
            if (clientWidth > 0) position -= (float) viewPager.getPaddingLeft() / clientWidth;
            // Clamped to 0..1, so pages beyond the neighbours keep the smallest scale.
            float offset = Math.min(Math.abs(position), 1f);
            // scaleOffset 20 with height 400 gives 1 - 40/400 = 0.9. A page with no height yet
            // gets 1, meaning no scaling.
            float minScale = page.getHeight() > 0 ? 1f - 2f * scaleOffset / page.getHeight() : 1f;
            // Linear between 1 and minScale. Halfway (offset 0.5) with minScale 0.9 gives 0.95.
            float scale = 1f - (1f - minScale) * offset;
            page.setScaleX(scale);
            page.setScaleY(scale);
            // 缩小后与当前页的间隙 + 露出部分, 向当前页移动
            float translation = page.getWidth() * (1f - scale) / 2f + pageMargin * offset;
            // Example: width 600, scale 0.9, pageMargin 30 and offset 1 give 30 + 30 = 60 px. Left
            // pages (position < 0) move right and right pages move left, toward the current page.
            page.setTranslationX(position < 0 ? translation : -translation);
            // Farther pages get a lower Z, so the current page draws on top.
            page.setTranslationZ(-offset);
        }
    }
}
