/*
 * Predicts how many lines a TextView's current text needs at a given width. It builds a
 * StaticLayout with the view's own paint and spacing settings.
 */
package com.selsaza.core.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

public class _TextViews {

    /**
     * TextView 当前的文字在宽度 width 下会占几行
     */
    public static int getTextViewLine(TextView textView, int width) {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) return 0;
        // Compound padding, which includes drawable space, is removed from the width and clamped
        // to 0, so StaticLayout never gets a negative width.
        int textWidth = Math.max(0, width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight());
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        return layout.getLineCount();
    }
}
