/*
 * A Dialog with window presets and one stored callback for subclasses to fire. Each preset works
 * on the dialog's Window and does nothing when there is none.
 */
package com.selsaza.core.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.selsaza.core.interfaces.ICallBack;

/**
 * Dialog 基类, 提供窗口的常用设置
 */
public class _BaseDialog extends Dialog {

    /**
     * Only stored here; subclasses decide when to call it and with which type and data.
     */
    protected ICallBack _callBackListener;

    public _BaseDialog(Context context) {
        super(context);
    }

    public _BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void _setOnCallBackListener(ICallBack callBackListener) {
        this._callBackListener = callBackListener;
    }

    // 窗口背景色
    public void _setBackgroundColor(int color) {
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(color));
    }

    // 窗口位置, 底部时宽度铺满
    public void _setGravity(int gravity) {
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(gravity);
        // Masking out the horizontal bits lets a combination such as BOTTOM|CENTER_HORIZONTAL
        // still count as bottom; clearing the decor view's padding lets the MATCH_PARENT width
        // reach the screen edges.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    // 全屏, 透明背景, 背后不变暗 (加载框)
    public void _initFullTransparent() {
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Clearing FLAG_DIM_BEHIND keeps whatever is behind the dialog at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
