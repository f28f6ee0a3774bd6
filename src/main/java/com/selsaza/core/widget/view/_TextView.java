/*
 * A TextView that is Checkable and, while its drawable state matches the state set read from
 * lib_status, swaps text color, compound icons, bold, size and text. init reads the attributes
 * once: color and icons become a ColorStateList and StateListDrawables that follow the drawable
 * state on their own. Bold, size and text are kept as alternatives beside their defaults.
 * onCreateDrawableState adds state_checked when checked, and each drawableStateChanged runs
 * updateStateStyle, which acts only when the match flips. The Context-only constructor skips init,
 * so stateSet stays null and only Checkable works.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.selsaza.core.R;

/**
 * 可选中 (Checkable) 的 TextView; lib_status 状态下 (默认按下) 可以换背景、文字颜色、大小、粗细、文字和图标
 */
public class _TextView extends AppCompatTextView implements Checkable {

    /**
     * Merged into the drawable state while checked, so a lib_status set to checked reacts to
     * setChecked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    // lib_status 对应的状态
    private int[] stateSet;
    /**
     * Result of the last match. It starts false, so a view that starts outside the state gets
     * nothing applied until it first enters.
     */
    private boolean isStateActive;
    private boolean textBold2;
    private int textSize2;
    /**
     * Pixel size before any switch, restored on leaving the state.
     */
    private float defaultTextSize;
    private Typeface defaultTypeface;
    private CharSequence text2;
    /**
     * Restored on leaving. updateStateStyle refreshes it each time the state is entered, so text
     * set in code while inactive is not lost.
     */
    private CharSequence defaultText;

    public _TextView(Context context) {
        super(context);
    }

    public _TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Without attributes nothing is read and stateSet stays null, which turns off
     * updateStateStyle.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        int[] styleable = R.styleable._TextView;
        TypedArray ta = context.obtainStyledAttributes(attrs, styleable);
        _ShapeHelper.applyBackground(this, ta, styleable);
        stateSet = _ShapeHelper.getStateSet(ta, styleable);

        // The current color becomes the fallback for all other states. ColorStateList takes the
        // first matching row, so WILD_CARD must stay last. Example: textColor2 red over black
        // gives red while matching, black otherwise.
        int textColor = getCurrentTextColor();
        if (ta.hasValue(R.styleable._TextView_lib_textColor2)) {
            int textColor2 = ta.getColor(R.styleable._TextView_lib_textColor2, textColor);
            setTextColor(new ColorStateList(new int[][]{stateSet, StateSet.WILD_CARD}, new int[]{textColor2, textColor}));
        }
        textBold2 = ta.getBoolean(R.styleable._TextView_lib_textBold2, false);
        // Read after the super constructor has applied the normal text attributes, so these are
        // the values to restore.
        defaultTypeface = getTypeface();
        textSize2 = ta.getDimensionPixelSize(R.styleable._TextView_lib_textSize2, 0);
        defaultTextSize = getTextSize();
        text2 = ta.getText(R.styleable._TextView_lib_text2);
        defaultText = getText();

        // 状态图标, 没有状态图标的位置保留 android:drawableXxx
        Drawable[] drawables = getCompoundDrawables();
        // Ordered left, top, right, bottom like getCompoundDrawables, so index i matches
        // drawables[i].
        int[] indexes = {R.styleable._TextView_lib_drawableLeft, R.styleable._TextView_lib_drawableTop,
                R.styleable._TextView_lib_drawableRight, R.styleable._TextView_lib_drawableBottom};
        boolean hasDrawable2 = false;
        for (int i = 0; i < 4; i++) {
            Drawable drawable2 = ta.getDrawable(indexes[i]);
            if (drawable2 == null) continue;
            hasDrawable2 = true;
            StateListDrawable sd = new StateListDrawable();
            sd.addState(stateSet, drawable2);
            // With no android:drawableXxx on that side there is no fallback, so the icon shows
            // only in the state and the side is empty otherwise.
            if (drawables[i] != null) sd.addState(StateSet.WILD_CARD, drawables[i]);
            drawables[i] = sd;
        }
        if (hasDrawable2) {
            // Intrinsic bounds are needed because the new StateListDrawables have no bounds set.
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        if (ta.getBoolean(R.styleable._TextView_lib_isAutoFontSize, false)) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        // 0 and unknown values keep the default movement method.
        switch (ta.getInt(R.styleable._TextView_lib_movementMethod, 0)) {
            case 1:
                setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case 2:
                setMovementMethod(ScrollingMovementMethod.getInstance());
                break;
            case 3:
                setMovementMethod(ArrowKeyMovementMethod.getInstance());
                break;
        }
        ta.recycle();
        // Applies bold, size and text at once in case the starting drawable state already matches.
        updateStateStyle();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes the drawable state, which then runs onCreateDrawableState
        // and drawableStateChanged.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateStateStyle();
    }

    // 进入或离开 lib_status 状态时切换粗细、大小、文字
    private void updateStateStyle() {
        if (stateSet == null) return;
        boolean active = StateSet.stateSetMatches(stateSet, getDrawableState());
        // Returns early so focus or other state changes that keep the match do not re-set
        // typeface, size or text.
        if (active == isStateActive) return;
        isStateActive = active;
        if (textBold2) {
            // Keeps the existing style bits. ITALIC (2) becomes BOLD_ITALIC (3) while active and
            // goes back to ITALIC after.
            int style = defaultTypeface == null ? Typeface.NORMAL : defaultTypeface.getStyle();
            setTypeface(defaultTypeface, active ? style | Typeface.BOLD : style);
        }
        if (textSize2 > 0) {
            // COMPLEX_UNIT_PX because both values are pixels; the one-argument setTextSize would
            // read them as sp.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, active ? textSize2 : defaultTextSize);
        }
        if (text2 != null) {
            // Saves the shown text just before replacing it, so leaving restores what was visible.
            if (active) defaultText = getText();
            setText(active ? text2 : defaultText);
        }
    }
}
