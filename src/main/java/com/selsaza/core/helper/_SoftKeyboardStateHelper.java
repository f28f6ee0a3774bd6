/*
 * Detects the soft keyboard from layout changes. On every global layout of the activity's decor
 * view, it compares the bottom of the visible window frame with the root view's height. Listeners
 * are notified only when the open/closed state flips. The constructor registers the helper at once
 * and takes the starting state from the caller, so that value decides which change is reported
 * first.
 */
package com.selsaza.core.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的打开和关闭 (根据根布局可见区域的变化)
 */
public class _SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View rootView;
    private boolean isSoftKeyboardOpened;

    public _SoftKeyboardStateHelper(Activity activity, boolean isSoftKeyboardOpened) {
        this.rootView = activity.getWindow().getDecorView();
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void _addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        // Example: a root height of 2000 and a visible bottom of 1200 give a difference of 800;
        // that is above 2000/4 = 500, so the keyboard counts as open with height 800.
        int heightDiff = screenHeight - r.bottom;
        // 高度差超过屏幕的 1/4 认为软键盘打开了
        if (!isSoftKeyboardOpened && heightDiff > screenHeight / 4) {
            isSoftKeyboardOpened = true;
            // Iterates over a copy so that a listener may add listeners during the callback
            // without breaking the loop.
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff < screenHeight / 4) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
