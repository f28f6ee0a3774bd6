/*
 * Static Android helpers built on a Context: copying text to the clipboard, looking up a platform
 * dimension, and reading the app's label and package version. Both version getters share
 * getPackageInfo, which turns a failed lookup into null, and each maps that null to 0 or "".
 */
package com.selsaza.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class _Systems {

    /**
     * 复制到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text is copied as an empty string. Nothing happens when the clipboard service is
        // unavailable.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }

    /**
     * 导航栏高度, 没有时返回 0
     */
    public static int getNavigationBarHeight(Context context) {
        // The platform dimen is found by name at runtime. A missing resource yields id 0, which is
        // reported as height 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用名称
     */
    public static String getApplicationName(Context context) {
        // The label is resolved through the package manager, so it follows the app's resource
        // configuration rather than being a fixed string.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package record only. NameNotFoundException is turned into
            // null for the callers to map.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
