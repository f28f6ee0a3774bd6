/*
 * Starts system activities: the package installer for an APK, the app's launcher entry on a
 * cleared task, and the dialer.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class _Intents {

    /**
     * 安装 APK
     */
    public static void startInstallAPK(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(_Uris.fromFile(context, new File(apkPath)), "application/vnd.android.package-archive");
        // Read permission lets the installer open the file URI; NEW_TASK allows starting from a
        // non-Activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 重新启动应用 (启动页, 清空任务栈)
     */
    public static void restartRunApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return;
        // CLEAR_TASK together with NEW_TASK finishes the existing task before the launch activity
        // starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开拨号界面
     */
    public static void dialPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _Strings.valueOf(phone)));
        // Only a non-Activity context needs NEW_TASK to start an activity; ACTION_DIAL opens the
        // dialer without placing the call.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
