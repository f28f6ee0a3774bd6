/*
 * Shows a short Toast against the Application from any thread. Calls off the main thread are
 * reposted to the main looper.
 */
package com.selsaza.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selsaza.core.ZsxApplicationManager;

public class _Toast {

    /**
     * 使用 Application 显示 Toast, 空消息不显示, 可在子线程调用
     */
    public static void _show(final String message) {
        if (message == null || message.isEmpty()) return;
        // From a background thread the method reposts itself. On the main thread the same call
        // then passes this check and reaches makeText.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    _show(message);
                }
            });
            return;
        }
        // The Application from ZsxApplicationManager is used, so no Activity is needed.
        Toast.makeText(ZsxApplicationManager.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
