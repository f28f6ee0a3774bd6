/*
 * Builds a SpannableStringBuilder segment by segment: append records the new segment's range in
 * start and end, and every style call wraps that range through setSpan. Once another segment is
 * appended, earlier ones can no longer be styled. The clickable variants share one remembered
 * TextView so its movement method gets set up.
 */
package com.selsaza.core.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.selsaza.core.ZsxApplicationManager;

/**
 * 富文本构建: 每个 setXxx 只作用于最后一次 append 的那一段文字
 * <pre>
 * _Span.newSpan("¥").setTextSize(12)
 *         .append("100").setTextSize(18).setTextColor(Color.RED)
 *         .build();
 * </pre>
 */
public class _Span {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    // 当前段的起止位置
    private int start;
    private int end;
    // 最近一次 setOnClickListener(TextView, ..) 的 TextView
    private TextView textView;

    private _Span() {
    }

    public static _Span newSpan(CharSequence text) {
        return new _Span().append(text);
    }

    /**
     * 追加一段文字, 之后的样式作用于这一段
     */
    public _Span append(CharSequence text) {
        start = builder.length();
        // Null counts as empty, giving a zero-length segment that later style calls skip.
        builder.append(text == null ? "" : text);
        end = builder.length();
        return this;
    }

    /**
     * 文字大小, 单位 dp
     */
    public _Span setTextSize(int size) {
        // The true flag makes the size dip rather than pixels.
        return setSpan(new AbsoluteSizeSpan(size, true));
    }

    public _Span setTextColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /**
     * @param style Typeface.BOLD 等
     */
    public _Span setStyle(int style) {
        return setSpan(new StyleSpan(style));
    }

    /**
     * 用图片替换这一段文字
     */
    public _Span setImage(int drawableRes) {
        // The drawable is loaded with the application context from ZsxApplicationManager.
        return setSpan(new ImageSpan(ZsxApplicationManager.getApplication(), drawableRes));
    }

    /**
     * 这一段文字可点击, 会给 textView 设置 LinkMovementMethod
     */
    public _Span setOnClickListener(TextView textView, final View.OnClickListener listener) {
        this.textView = textView;
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tint otherwise shown on pressed clickable text.
        textView.setHighlightColor(Color.TRANSPARENT);
        return setOnClickListener(listener);
    }

    /**
     * 这一段文字可点击, 使用上一次 setOnClickListener(TextView, ..) 的 TextView
     */
    public _Span setOnClickListener(final View.OnClickListener listener) {
        // Without an earlier TextView nothing sets the movement method here, and the span reacts
        // only once the caller sets one.
        if (textView != null && !(textView.getMovementMethod() instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) listener.onClick(widget);
            }

            // Not calling super skips the default link color and underline, so a color from
            // setTextColor still shows.
            @Override
            public void updateDrawState(TextPaint ds) {
                // 保留这一段自己的颜色, 不加下划线
                ds.setUnderlineText(false);
            }
        });
    }

    public SpannableStringBuilder build() {
        // Returns the live builder, not a copy, so later appends on this _Span change it.
        return builder;
    }

    /**
     * Every style covers [start, end) as EXCLUSIVE_EXCLUSIVE, so text appended later never
     * inherits an earlier segment's styles.
     */
    private _Span setSpan(Object span) {
        // 空的段没有可作用的文字 (长度为 0 的 EXCLUSIVE_EXCLUSIVE 会抛异常)
        if (start < end) builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
