/*
 * Tests that each style call on _Span applies only to the piece appended just before it. It builds
 * a price followed by a clickable tail, then checks the span types, counts and ranges in the built
 * text. It also checks that the click span sets LinkMovementMethod on the TextView and runs the
 * given listener.
 */
package com.selsaza.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class _SpanTest {

    @Test
    public void stylesOnlyTheLastAppendedPiece() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        final int[] clicks = {0};
        // Ranges follow the built text: ¥ covers 0 to 1, 100 covers 1 to 4, .50 covers 4 to 7, and
        // the bracketed tail covers 7 to 11.
        SpannableStringBuilder text = _Span.newSpan("¥").setTextSize(12)
                .append("100").append(".50").setTextSize(18).setTextColor(Color.RED)
                .append("").setTextSize(20) // 空的段不作用于任何文字
                .append("《协议》").setOnClickListener(tv, v -> clicks[0]++)
                .build();

        assertEquals("¥100.50《协议》", text.toString());
        AbsoluteSizeSpan[] sizes = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        // There are only two size spans, 12 on ¥ and 18 on .50. The piece 100 gets none because
        // the 18 call came after .50 was appended.
        assertEquals(2, sizes.length);
        assertRange(text, sizes[0], 0, 1);
        assertEquals(12, sizes[0].getSize());
        assertRange(text, sizes[1], 4, 7);
        assertEquals(18, sizes[1].getSize());

        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The red colour covers only .50, the piece just before the colour call.
        assertEquals(1, colors.length);
        assertRange(text, colors[0], 4, 7);

        ClickableSpan[] clickables = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, clickables.length);
        assertRange(text, clickables[0], 7, 11);
        // Attaching a click listener also sets a link movement method, which a TextView needs
        // before its clickable spans respond to touch.
        assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
        clickables[0].onClick(tv);
        assertEquals(1, clicks[0]);
    }

    private static void assertRange(SpannableStringBuilder text, Object span, int start, int end) {
        assertEquals(start, text.getSpanStart(span));
        assertEquals(end, text.getSpanEnd(span));
    }
}
