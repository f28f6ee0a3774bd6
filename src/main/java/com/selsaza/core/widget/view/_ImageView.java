/*
 * Extends the platform image view with three optional XML attributes: a width-to-height aspect
 * ratio applied during measurement, a radius that clips the view to a rounded or oval outline, and
 * a scale mode that positions the drawable through the image matrix. init reads all three once per
 * constructor, after first passing the view to ShapeDrawableHelper, and stores them in fields that
 * onMeasure and setFrame read on every layout pass. A nonzero scale mode also switches the scale
 * type to MATRIX, so the matrix built in setFrame is the one used for drawing.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.selsaza.core.R;
import com.selsaza.core.helper.ShapeDrawableHelper;
import com.selsaza.core.utils._Views;

public class _ImageView extends ImageView {

    /**
     * Width divided by height; 0 or less turns the ratio off, and onMeasure then defers to the
     * superclass.
     */
    private float aspectRatio = 0;
    /**
     * Clip radius in pixels; 0 means no clipping. The outline provider reads this field each time
     * it builds an outline.
     */
    private int clipRoundRadius = 0;
    /**
     * Value of lib_scaleType; 0 leaves the platform scale type in charge, and setFrame handles the
     * nonzero values.
     */
    private int scaleType2 = 0;

    public _ImageView(Context context) {
        super(context);
        init(context, null);
    }

    public _ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public _ImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // Runs before the null check, so views built in code without attributes still pass through
        // the helper.
        ShapeDrawableHelper.initImageDrawable(this, context, attrs);
        if(attrs == null){
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._ImageView);
        aspectRatio = ta.getFloat(R.styleable._ImageView_lib_aspectRatio, aspectRatio);
        clipRoundRadius = ta.getDimensionPixelSize(R.styleable._ImageView_lib_clipRadius, clipRoundRadius);
        // The outline is rebuilt from the current width and height each time it is requested, so
        // the clip follows size changes.
        if(clipRoundRadius > 0){
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // a radius of 90dp means a full oval clip
                    if(clipRoundRadius == _Views.dip2px(90)){
                        outline.setOval(0, 0, getWidth(), getHeight());
                    }else {
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), clipRoundRadius);
                    }
                }
            });
        }
        scaleType2 = ta.getInt(R.styleable._ImageView_lib_scaleType, 0);
        if(scaleType2 != 0){
            // Without MATRIX the matrix set in setFrame would not be used for drawing.
            setScaleType(ScaleType.MATRIX);
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // With no ratio, or no layout params yet because the view has no parent, measure normally.
        if(aspectRatio <= 0 || lp == null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        //getPadding
        int horPadding = getPaddingLeft() + getPaddingRight();
        int verPadding = getPaddingTop() + getPaddingBottom();

        // A height of 0 or wrap_content lets the width drive the height. Example: width 300,
        // horizontal padding 20, vertical padding 20 and ratio 2 give (300-20)/2+20 = 160.
        if(lp.height == 0 || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            float height = (width-horPadding)/aspectRatio + verPadding;
            // resolveSize keeps the computed height within the parent's limit, and the result is
            // then forced to EXACTLY.
            int heightSpec = MeasureSpec.makeMeasureSpec(resolveSize((int)height, heightMeasureSpec), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightSpec);
            return;
        }
        // height is fixed, derive the width from it
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: height 200, vertical padding 20, no horizontal padding and ratio 1.5 give
        // (200-20)*1.5 = 270.
        float width = (height-verPadding)*aspectRatio + horPadding;
        int widthSpec = MeasureSpec.makeMeasureSpec(resolveSize((int)width, widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightMeasureSpec);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if(scaleType2 != 0){
            if(getDrawable() == null){
                return super.setFrame(l, t, r, b);
            }
            // The matrix is rebuilt from the new bounds on every frame change, so the image stays
            // fitted after a resize.
            float width = r - l;
            float height = b - t;
            float pWidth = getDrawable().getIntrinsicWidth();
            float pHeight = getDrawable().getIntrinsicHeight();
            // The image is scaled to fill the view width exactly, so sWidth equals width and the
            // horizontal offset below is zero. Example: a 400x300 view with a 200x100 drawable
            // gives scale 2 and a scaled height of 200; mode 2 moves the image down by 100, mode 1
            // leaves it at the top.
            float scale = width / pWidth;
            float sHeight = scale * pHeight;
            float sWidth = scale * pWidth;
            Matrix matrix = getImageMatrix();
            // setScale replaces the matrix contents, so translations from earlier frames do not
            // pile up.
            matrix.setScale(scale, scale, 0, 0);
            // 2: align to bottom, 1: align to top
            if(scaleType2 == 2){
                matrix.postTranslate((width - sWidth) / 2f, height - sHeight);
            }else if(scaleType2 == 1){
                matrix.postTranslate((width - sWidth) / 2f, 0);
            }
            setImageMatrix(matrix);
            return super.setFrame(l, t, r, b);
        }
        return super.setFrame(l, t, r, b);
    }
}
