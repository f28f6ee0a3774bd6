/*
 * Window helpers for an Activity: toggling the light-status-bar flag to get dark or white status
 * bar icons, and hiding the soft keyboard when a press lands outside the focused text field.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class _Activitys {

    /**
     * 状态栏文字颜色
     *
     * @param dark true: 黑色文字图标; false: 白色文字图标
     */
    public static void setStatusBarTextColor(Activity activity, boolean dark) {
        // The light status bar flag only exists from API 23, so older versions keep their default
        // icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = activity.getWindow().getDecorView();
        // Reads the current flags so only the light-status-bar bit changes and every other
        // visibility flag survives.
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static void setStatusBarTextColorWhite(Activity activity) {
        setStatusBarTextColor(activity, false);
    }

    public static void setStatusBarTextColorBlack(Activity activity) {
        setStatusBarTextColor(activity, true);
    }

    /**
     * 在 dispatchTouchEvent 中调用: 按下的位置不在当前输入框内时隐藏软键盘
     *
     * @return 是否隐藏了软键盘
     */
    public static boolean __dispatchTouchEventHideSoftInput(Activity activity, MotionEvent ev) {
        // Only the initial press is checked, so moves and releases of the same gesture never hide
        // the keyboard.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) return false;
        View focus = activity.getCurrentFocus();
        if (!(focus instanceof EditText)) return false;
        Rect rect = new Rect();
        focus.getGlobalVisibleRect(rect);
        if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) return false;
        _EditTexts.hideInputMethod(focus);
        return true;
    }
}
