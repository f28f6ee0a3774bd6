package com.selsaza.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.selsaza.core.widget.view._ViewPager;

/**
 * 轮播图: 默认自动滚动 (lib_autoScroll 可关闭, lib_interval 为间隔), 最后一页之后回到第一页循环;
 * 不包装 adapter, 所以 adapter.count 和 currentItem 都是真实的页数和位置
 */
public class _LooperViewPager extends _ViewPager {

    public _LooperViewPager(Context context) {
        super(context);
    }

    public _LooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isDefaultAutoScroll() {
        return true;
    }
}
