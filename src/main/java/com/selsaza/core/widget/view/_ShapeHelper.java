/*
 * Shared logic for the lib_* attributes of the custom views. It looks attributes up by id in
 * whichever styleable array the view passes, because each view has its own index layout.
 * applyBackground builds the normal shape and the *2 shape, or falls back to the existing
 * background and lib_background2, and puts them in a StateListDrawable keyed by lib_status. The
 * helper also provides outline corner clipping and the MeasureSpec math for aspect ratio and
 * maximum height.
 */
package com.selsaza.core.widget.view;

import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.selsaza.core.R;

/**
 * 控件共用的 lib_* 属性: 形状背景 (lib_solidColor, lib_strokeColor, lib_radius, lib_gradient*...)
 * 及其在 lib_status 状态下的 *2 版本, 圆角裁剪
 */
final class _ShapeHelper {

    // lib_status 的取值 (flag), 未设置时为按下
    private static final int STATUS_PRESSED = 0x1;
    /**
     * The flags can be combined. For example, 0x3 produces one state set that matches only while
     * the view is both pressed and selected.
     */
    private static final int STATUS_SELECTED = 0x2;
    private static final int STATUS_ENABLED = 0x4;
    private static final int STATUS_CHECKED = 0x8;

    private _ShapeHelper() {
    }

    /**
     * 属性在 styleable 中的下标, 没有时返回 -1
     */
    static int index(int[] styleable, int attr) {
        // A linear search, since a given attr id sits at different indexes in different views'
        // styleables.
        for (int i = 0; i < styleable.length; i++) {
            if (styleable[i] == attr) return i;
        }
        return -1;
    }

    static boolean has(TypedArray ta, int[] styleable, int attr) {
        int index = index(styleable, attr);
        // False both when the attr is not in this styleable and when it is not set in XML.
        return index >= 0 && ta.hasValue(index);
    }

    static int getColor(TypedArray ta, int[] styleable, int attr, int def) {
        int index = index(styleable, attr);
        return index >= 0 ? ta.getColor(index, def) : def;
    }

    static int getDimension(TypedArray ta, int[] styleable, int attr, int def) {
        int index = index(styleable, attr);
        return index >= 0 ? ta.getDimensionPixelSize(index, def) : def;
    }

    /**
     * lib_status 对应的状态, 例如 {android.R.attr.state_selected}
     */
    static int[] getStateSet(TypedArray ta, int[] styleable) {
        int index = index(styleable, R.attr.lib_status);
        int status = index >= 0 ? ta.getInt(index, STATUS_PRESSED) : STATUS_PRESSED;
        int count = 0;
        // Sized for the four possible flags, then trimmed to the number actually set.
        int[] states = new int[4];
        if ((status & STATUS_PRESSED) != 0) states[count++] = android.R.attr.state_pressed;
        if ((status & STATUS_SELECTED) != 0) states[count++] = android.R.attr.state_selected;
        if ((status & STATUS_ENABLED) != 0) states[count++] = android.R.attr.state_enabled;
        if ((status & STATUS_CHECKED) != 0) states[count++] = android.R.attr.state_checked;
        int[] stateSet = new int[count];
        System.arraycopy(states, 0, stateSet, 0, count);
        return stateSet;
    }

    /**
     * 根据属性设置背景: 普通状态使用形状 (没有形状属性时用原来的背景),
     * lib_status 状态下使用 *2 的形状或 lib_background2
     */
    static void applyBackground(View view, TypedArray ta, int[] styleable) {
        Drawable normal = createShape(ta, styleable, false);
        // Without shape attributes, the background the view already has, such as
        // android:background from XML, stays the normal drawable.
        if (normal == null) normal = view.getBackground();
        Drawable state = createShape(ta, styleable, true);
        int background2 = index(styleable, R.attr.lib_background2);
        // lib_background2 is used only when no *2 shape attributes exist.
        if (state == null && background2 >= 0 && ta.hasValue(background2)) state = ta.getDrawable(background2);
        if (state == null) {
            // Avoids calling setBackground again with the same drawable.
            if (normal != view.getBackground()) view.setBackground(normal);
            return;
        }
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the status state goes in before the
        // empty catch-all set. In the reverse order the normal drawable would always win.
        drawable.addState(getStateSet(ta, styleable), state);
        if (normal != null) drawable.addState(new int[]{}, normal);
        view.setBackground(drawable);
    }

    // second: 是否是 *2 (状态) 版本; 没有颜色属性时返回 null
    private static GradientDrawable createShape(TypedArray ta, int[] styleable, boolean second) {
        int solid = second ? R.attr.lib_solidColor2 : R.attr.lib_solidColor;
        int stroke = second ? R.attr.lib_strokeColor2 : R.attr.lib_strokeColor;
        int start = second ? R.attr.lib_gradientStartColor2 : R.attr.lib_gradientStartColor;
        int center = second ? R.attr.lib_gradientCenterColor2 : R.attr.lib_gradientCenterColor;
        int end = second ? R.attr.lib_gradientEndColor2 : R.attr.lib_gradientEndColor;
        boolean hasGradient = has(ta, styleable, start) && has(ta, styleable, end);
        // A gradient needs both start and end colors. With none of solid, stroke or a full
        // gradient, there is no shape.
        if (!has(ta, styleable, solid) && !has(ta, styleable, stroke) && !hasGradient) return null;

        GradientDrawable drawable = new GradientDrawable();
        if (hasGradient) {
            int startColor = getColor(ta, styleable, start, 0);
            int endColor = getColor(ta, styleable, end, 0);
            drawable.setColors(has(ta, styleable, center)
                    ? new int[]{startColor, getColor(ta, styleable, center, 0), endColor}
                    : new int[]{startColor, endColor});
            int orientation = index(styleable, R.attr.lib_orientation);
            // The attribute value is used as an index into GradientDrawable.Orientation and
            // clamped to the enum's range. Default 6.
            int value = orientation >= 0 ? ta.getInt(orientation, 6) : 6;
            GradientDrawable.Orientation[] values = GradientDrawable.Orientation.values();
            drawable.setOrientation(values[Math.max(0, Math.min(value, values.length - 1))]);
        } else {
            // With only a stroke, the fill falls back to color 0, which is fully transparent.
            drawable.setColor(getColor(ta, styleable, solid, 0));
        }
        int strokeWidth = getDimension(ta, styleable, R.attr.lib_strokeWidth, 0);
        // A stroke needs both a positive width and a stroke color. Dash width and gap of 0 give a
        // solid line.
        if (strokeWidth > 0 && has(ta, styleable, stroke)) {
            drawable.setStroke(strokeWidth, getColor(ta, styleable, stroke, 0),
                    getDimension(ta, styleable, R.attr.lib_strokeDashWidth, 0),
                    getDimension(ta, styleable, R.attr.lib_strokeDashGap, 0));
        }
        float radius = getDimension(ta, styleable, R.attr.lib_radius, 0);
        // Each corner defaults to lib_radius. For example, lib_radius 8 with lib_topLeftRadius 0
        // leaves only the top-left corner square.
        float topLeft = getDimension(ta, styleable, R.attr.lib_topLeftRadius, (int) radius);
        float topRight = getDimension(ta, styleable, R.attr.lib_topRightRadius, (int) radius);
        float bottomLeft = getDimension(ta, styleable, R.attr.lib_bottomLeftRadius, (int) radius);
        float bottomRight = getDimension(ta, styleable, R.attr.lib_bottomRightRadius, (int) radius);
        // GradientDrawable expects x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }

    /**
     * 把 View 及其内容裁剪为圆角
     */
    static void clipRadius(View view, final int radius) {
        if (radius <= 0) return;
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is rebuilt from the view's current size, so it follows resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    /**
     * 按宽高比 (宽/高) 由宽度得到高度的 MeasureSpec; 宽度不确定或比例无效时原样返回
     */
    static int aspectHeightSpec(float aspectRatio, int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio <= 0 || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            return heightMeasureSpec;
        }
        // Example: an exact width of 600 with a ratio of 1.5 gives exactly 400. Fractions are
        // truncated.
        int height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
        return View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    }

    /**
     * 最大高度
     */
    static int maxHeightSpec(int maxHeight, int heightMeasureSpec) {
        if (maxHeight <= 0) return heightMeasureSpec;
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        // An unbounded spec or one above the cap becomes AT_MOST maxHeight. For example, EXACTLY
        // 800 with a cap of 500 becomes AT_MOST 500, while EXACTLY 300 stays as is.
        if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
            return View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        return heightMeasureSpec;
    }
}
