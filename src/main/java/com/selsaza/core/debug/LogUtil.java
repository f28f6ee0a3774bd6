/*
 * Writes error and warning logs under one fixed tag, and only while DEBUG is true;
 * ZsxApplicationManager's builder sets DEBUG.
 */
package com.selsaza.core.debug;

import android.util.Log;

/**
 * 日志, 仅在 DEBUG 时输出
 */
public class LogUtil {

    public static boolean DEBUG = false;
    private static final String TAG = "LogUtil";

    public static void e(String message) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        if (DEBUG) Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable e) {
        if (DEBUG) Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void w(Throwable e) {
        if (DEBUG) Log.w(TAG, String.valueOf(e.getMessage()), e);
    }
}
