/*
 * Extends the platform radio button so that its checked state can change the text size, boldness,
 * text color and compound drawables, all set through XML attributes. init reads those attributes
 * once per constructor. Drawables and text color become state lists that the platform switches by
 * itself, while size and boldness are kept in fields that setChecked applies on each change. The
 * setTextSize overrides keep the unchecked size in step with sizes set later, and views created
 * without attributes behave like a plain radio button.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.selsaza.core.R;

public class _RadioButton extends RadioButton {

    /**
     * Text size in pixels used while unchecked; both setTextSize overrides refresh it.
     */
    private int defaultTextSize = 0;
    /**
     * Pixel size used while checked; 0 turns size switching off.
     */
    private int selectTextSize = 0;
    private boolean isTextBoldEnable = false;
    /**
     * Typeface captured in init; both the checked and unchecked typefaces are derived from it.
     */
    private Typeface defaultTypeface;

    public _RadioButton(Context context) {
        super(context);
        init(context, null);
    }

    public _RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public _RadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        if(attrs == null){
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._RadioButton);
        // Read before anything here changes the size, so it holds the size from the layout or
        // style.
        defaultTextSize = (int) getTextSize();
        selectTextSize = ta.getDimensionPixelSize(R.styleable._RadioButton_lib_textSize2, 0);
        isTextBoldEnable = ta.getBoolean(R.styleable._RadioButton_lib_textBold2, false);
        defaultTypeface = getTypeface();

        // -1 marks an absent attribute.
        int top = ta.getResourceId(R.styleable._RadioButton_lib_drawableTop, -1);
        int right = ta.getResourceId(R.styleable._RadioButton_lib_drawableRight, -1);
        int bottom = ta.getResourceId(R.styleable._RadioButton_lib_drawableBottom, -1);
        int left = ta.getResourceId(R.styleable._RadioButton_lib_drawableLeft, -1);
        // The sum is -4 only when all four attributes are absent, because valid resource ids are
        // positive.
        if(left+top+right+bottom != -4){
            // Array order is left, top, right, bottom.
            Drawable[] drawables = getCompoundDrawables();
            if(left != -1){
                if(drawables[0] == null){
                    // No plain drawable (android:drawableLeft was applied by the superclass): an
                    // invisible copy of the checked one keeps its room while unchecked.
                    drawables[0] = getResources().getDrawable(left).mutate();
                    drawables[0].setAlpha(0);
                }
                // The checked state shows the lib drawable, while the unchecked state and the
                // empty fallback show the plain one. Example: with drawableLeft set to one icon
                // and lib_drawableLeft to another, checking swaps the icons in the same slot.
                StateListDrawable sd = new StateListDrawable() ;
                sd.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(left));
                sd.addState(new int[]{-android.R.attr.state_checked}, drawables[0]);
                sd.addState(new int[]{}, drawables[0]);
                drawables[0] = sd;
            }
            if(top != -1){
                if(drawables[1] == null){
                    drawables[1] = getResources().getDrawable(top).mutate();
                    drawables[1].setAlpha(0);
                }
                StateListDrawable sd = new StateListDrawable() ;
                sd.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(top));
                sd.addState(new int[]{-android.R.attr.state_checked}, drawables[1]);
                sd.addState(new int[]{}, drawables[1]);
                drawables[1] = sd;
            }
            if(right != -1){
                if(drawables[2] == null){
                    drawables[2] = getResources().getDrawable(right).mutate();
                    drawables[2].setAlpha(0);
                }
                StateListDrawable sd = new StateListDrawable() ;
                sd.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(right));
                sd.addState(new int[]{-android.R.attr.state_checked}, drawables[2]);
                sd.addState(new int[]{}, drawables[2]);
                drawables[2] = sd;
            }
            if(bottom != -1){
                if(drawables[3] == null){
                    drawables[3] = getResources().getDrawable(bottom).mutate();
                    drawables[3].setAlpha(0);
                }
                StateListDrawable sd = new StateListDrawable() ;
                sd.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(bottom));
                sd.addState(new int[]{-android.R.attr.state_checked}, drawables[3]);
                sd.addState(new int[]{}, drawables[3]);
                drawables[3] = sd;
            }
            // The state lists have no bounds of their own, so this call gives each one bounds from
            // its intrinsic size.
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        int localTextColor = getCurrentTextColor();
        int selectTextColor = ta.getColor(R.styleable._RadioButton_lib_textColor2, localTextColor);
        // A state list is built only when the checked color differs, because the attribute falls
        // back to the current color.
        if(selectTextColor != localTextColor){
            setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {-android.R.attr.state_checked},{}},
                    new int[]{selectTextColor,localTextColor,localTextColor})
            );
        }
        ta.recycle();
        // The superclass applied android:checked before these fields were read.
        setChecked(isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if(isTextBoldEnable){
            // Keeps any style flags of the original typeface, such as italic, and adds bold only
            // while checked.
            int style = defaultTypeface == null ? Typeface.NORMAL : defaultTypeface.getStyle();
            if(checked){
                setTypeface(defaultTypeface, style | Typeface.BOLD);
            }else {
                setTypeface(defaultTypeface, style);
            }
        }
        // super.setTextSize is used so that the overrides below do not overwrite defaultTextSize
        // with the checked size.
        if(selectTextSize != 0 && defaultTextSize != 0 &&
                selectTextSize != defaultTextSize){
            if(checked){
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTextSize);
            }else {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // A size set from outside becomes the new unchecked size, even while the button is
        // checked.
        defaultTextSize = (int) getTextSize();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        defaultTextSize = (int) getTextSize();
    }

}
