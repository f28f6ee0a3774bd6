/*
 * A LinearLayout that applies the shared shape background and corner clipping. It also adds an
 * aspect ratio, a maximum height, a divider between children, an option to turn off
 * fitsSystemWindows, and top padding equal to the status bar height. onMeasure applies the aspect
 * ratio first and then the height cap.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selsaza.core.R;

/**
 * LinearLayout: 形状背景、宽高比、圆角裁剪、最大高度、分割线、顶部留出状态栏高度
 */
public class _LinearLayout extends LinearLayout {

    /**
     * 0 means no aspect sizing.
     */
    private float aspectRatio;
    /**
     * 0 means no cap.
     */
    private int maxHeight;

    public _LinearLayout(Context context) {
        super(context);
    }

    public _LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        int[] styleable = R.styleable._LinearLayout;
        TypedArray ta = context.obtainStyledAttributes(attrs, styleable);
        _ShapeHelper.applyBackground(this, ta, styleable);
        aspectRatio = ta.getFloat(R.styleable._LinearLayout_lib_aspectRatio, 0);
        maxHeight = ta.getDimensionPixelSize(R.styleable._LinearLayout_lib_maxHeight, 0);
        _ShapeHelper.clipRadius(this, ta.getDimensionPixelSize(R.styleable._LinearLayout_lib_clipRadius, 0));

        // 分割线: 颜色时按 lib_dividerHeight 生成
        Drawable divider = ta.getDrawable(R.styleable._LinearLayout_lib_divider);
        int dividerHeight = ta.getDimensionPixelSize(R.styleable._LinearLayout_lib_dividerHeight, 0);
        // A ColorDrawable has no intrinsic size and would draw as an invisible divider. It is
        // replaced by a square GradientDrawable of max(dividerHeight, 1), so a 0 height still
        // gives 1px in either orientation.
        if (divider instanceof ColorDrawable) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(((ColorDrawable) divider).getColor());
            shape.setSize(Math.max(dividerHeight, 1), Math.max(dividerHeight, 1));
            divider = shape;
        }
        if (divider != null) {
            // Dividers are shown only between children, not before the first or after the last.
            setDividerDrawable(divider);
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }

        if (ta.getBoolean(R.styleable._LinearLayout_lib_disableFitsSystemWindows, false)) {
            setFitsSystemWindows(false);
        }
        // 沉浸式状态栏时, 顶部留出状态栏的高度 (系统版本不低于 lib_minVersion 时)
        int minVersion = ta.getInt(R.styleable._LinearLayout_lib_minVersion, Build.VERSION_CODES.KITKAT);
        // The status bar height is added to the existing top padding once, at construction.
        // Without the platform dimen, 0 is added.
        if (ta.getBoolean(R.styleable._LinearLayout_lib_paddingTopStatusBarHeight, false)
                && Build.VERSION.SDK_INT >= minVersion) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cap is applied after the aspect ratio, so it can shrink the aspect height. For
        // example, an exact 300 with maxHeight 200 becomes AT_MOST 200.
        heightMeasureSpec = _ShapeHelper.aspectHeightSpec(aspectRatio, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, _ShapeHelper.maxHeightSpec(maxHeight, heightMeasureSpec));
    }
}
