/*
 * Static view helpers. They convert dp to px using the system display density, read the Activity's
 * display size, and capture a View as a Bitmap after its pending layout. The capture result
 * reaches the caller through OnBitmapListener on the main thread.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

public class _Views {

    public interface OnBitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * dp 转 px
     */
    public static int dip2px(float dp) {
        // Adding 0.5f before the int cast rounds to the nearest pixel. For example, 10dp at
        // density 2.75 is 27.5 + 0.5, which gives 28. System resources are used, so no Context is
        // needed.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度 px
     */
    public static int getWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    /**
     * 屏幕高度 px
     */
    public static int getHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * 等 View 布局完成后截图, 在主线程回调
     */
    public static void getBitmap(final View view, final OnBitmapListener listener) {
        // post queues the capture behind the view's pending layout pass, so its size is known when
        // the bitmap is taken.
        view.post(new Runnable() {
            @Override
            public void run() {
                listener.onBitmap(_Bitmaps.screenCapture(view));
            }
        });
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics are filled from the window's default display on every call. Nothing is
        // cached.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
