/*
 * Builds state-dependent images from custom XML attributes. initImageDrawable reads lib_src2 and
 * the lib_status flags from an ImageView's attributes and replaces the view's image with a
 * StateListDrawable.
 */
package com.selsaza.core.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selsaza.core.R;

/**
 * 根据属性生成 Drawable
 */
public class ShapeDrawableHelper {

    // lib_status 的取值 (flag), 未设置时为按下
    private static final int STATUS_PRESSED = 0x1;
    private static final int STATUS_SELECTED = 0x2;
    private static final int STATUS_ENABLED = 0x4;
    private static final int STATUS_CHECKED = 0x8;

    /**
     * ImageView 的状态图片: lib_src2 在 lib_status 状态下显示, 其他状态显示原来的图片
     */
    public static void initImageDrawable(ImageView view, Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._ImageView);
        Drawable src2 = ta.getDrawable(R.styleable._ImageView_lib_src2);
        // Flags may be combined; when lib_status is absent it defaults to the pressed flag.
        int status = ta.getInt(R.styleable._ImageView_lib_status, STATUS_PRESSED);
        ta.recycle();
        if (src2 == null) return;
        int count = 0;
        // Sized for the four possible flags; only the first count entries are copied out. Example:
        // status 0x3 gives count 2 and the set {pressed, selected}, so src2 shows only while both
        // states hold at once.
        int[] states = new int[4];
        if ((status & STATUS_PRESSED) != 0) states[count++] = android.R.attr.state_pressed;
        if ((status & STATUS_SELECTED) != 0) states[count++] = android.R.attr.state_selected;
        if ((status & STATUS_ENABLED) != 0) states[count++] = android.R.attr.state_enabled;
        if ((status & STATUS_CHECKED) != 0) states[count++] = android.R.attr.state_checked;
        int[] stateSet = new int[count];
        System.arraycopy(states, 0, stateSet, 0, count);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(stateSet, src2);
        // Without an original image there is no fallback entry, so nothing is drawn outside the
        // chosen states.
        if (view.getDrawable() != null) {
            // The empty state set matches every state, so it has to come after src2, or src2 would
            // never be picked.
            drawable.addState(new int[]{}, view.getDrawable());
        }
        view.setImageDrawable(drawable);
    }
}
