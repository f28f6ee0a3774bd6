/*
 * A RecyclerView that caps its measured height at lib_maxHeight. When lib_dividerHeight is
 * positive, it adds one item decoration built by _ItemDecoration's builder from that height, the
 * two edge flags and, if present, the lib_divider color.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.selsaza.core.R;

/**
 * RecyclerView: 最大高度; lib_dividerHeight 大于 0 时加上间隔 (lib_divider 为间隔颜色)
 */
public class _RecyclerView extends RecyclerView {

    /**
     * 0 means no cap.
     */
    private int maxHeight;

    public _RecyclerView(Context context) {
        super(context);
    }

    public _RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._RecyclerView);
        maxHeight = ta.getDimensionPixelSize(R.styleable._RecyclerView_lib_maxHeight, 0);
        int dividerHeight = ta.getDimensionPixelSize(R.styleable._RecyclerView_lib_dividerHeight, 0);
        if (dividerHeight > 0) {
            boolean hasLeftRightEdge = ta.getBoolean(R.styleable._RecyclerView_lib_hasLeftRightEdge, false);
            boolean hasTopBottomEdge = ta.getBoolean(R.styleable._RecyclerView_lib_hasTopBottomEdge, false);
            _ItemDecoration.ItemType type = _ItemDecoration.builder().type(0);
            // The color is passed only when lib_divider is present. Otherwise the prop overload
            // without a color is used.
            if (ta.hasValue(R.styleable._RecyclerView_lib_divider)) {
                type.prop(dividerHeight, dividerHeight, hasLeftRightEdge, hasTopBottomEdge,
                        ta.getColor(R.styleable._RecyclerView_lib_divider, 0));
            } else {
                type.prop(dividerHeight, dividerHeight, hasLeftRightEdge, hasTopBottomEdge);
            }
            addItemDecoration(type.buildType().build());
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With maxHeight 0 the spec passes through unchanged.
        super.onMeasure(widthSpec, _ShapeHelper.maxHeightSpec(maxHeight, heightSpec));
    }
}
