/*
 * Extends the Material TabLayout with two helpers that treat its first child as the LinearLayout
 * holding one view per tab. One resizes each tab view to the width of its text, with a fixed
 * margin on each side, and does so in a posted task. The other sets whether each tab view accepts
 * clicks.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selsaza.core.utils._Classes;

public class _TabLayout extends TabLayout {

    public _TabLayout(Context context) {
        super(context);
    }

    public _TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public _TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 设置TabLayout 指示器的长度
     *
     * @param leftAndRightMargin TabLayout 每个Tab左右边距的长度
     */
    @Deprecated
    public void _fixTabIndicatorWidth(final int leftAndRightMargin) {
        // Posting defers the work until after the pending layout, so the text views usually have a
        // width. Any exception, such as a failed cast or a missing field, is caught and printed,
        // and no later tab is changed.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout mTabStrip = (LinearLayout) getChildAt(0);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        TextView mTextView;
                        // Tries the field name mTextView first and, on NoSuchFieldException, tries
                        // textView; an exception from the second attempt goes to the outer catch.
                        try {
                            mTextView = (TextView) _Classes.get(tabView, "mTextView");
                        } catch (NoSuchFieldException e) {
                            mTextView = (TextView) _Classes.get(tabView, "textView");
                        }
                        // Padding is cleared so the tab's content width equals the text width set
                        // below.
                        tabView.setPadding(0, 0, 0, 0);

                        //Tab宽度与文字宽度一致
                        int width = mTextView.getWidth();
                        // A zero width means the text has not been laid out yet. measure(0, 0)
                        // passes UNSPECIFIED specs, so getMeasuredWidth gives the natural text
                        // width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Example: with text 80px wide and leftAndRightMargin 20, the tab is 80px
                        // wide and takes 120px of the strip.
                        params.width = width;
                        params.leftMargin = leftAndRightMargin;
                        params.rightMargin = leftAndRightMargin;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * 是否可以点击
     *
     * @param isClickable
     */
    public void _setClickable(boolean isClickable) {
        // With no child yet there is no tab container, so the call does nothing, and tabs added
        // later are not affected.
        if (getChildCount() > 0) {
            LinearLayout tabsContainer = (LinearLayout) getChildAt(0);
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                View childAt = tabsContainer.getChildAt(i);
                if (childAt != null)
                    childAt.setClickable(isClickable);
            }
        }
    }

}
