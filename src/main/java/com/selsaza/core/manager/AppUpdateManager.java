/*
 * Checks a remote distribution service for a newer build of the running app and, when one is
 * found, offers to download and install it. Both check methods sleep for the requested delay, send
 * their requests through _Subscribes, and parse the JSON in onComplete. A dialog appears only if
 * the last activity tracked by SystemExitManager exists and is not finishing. Downloads go through
 * downloadApk, whose progress dialog also serves as the cancel signal for the request; the saved
 * file path is then handed to the installer.
 */
package com.selsaza.core.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.selsaza.core.R;
import com.selsaza.core.ZsxApplicationManager;
import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.helper._Subscribes;
import com.selsaza.core.interfaces.ICancel;
import com.selsaza.core.interfaces.ILoadingCallback;
import com.selsaza.core.interfaces.IProgress;
import com.selsaza.core.network.Response;
import com.selsaza.core.network._HttpException;
import com.selsaza.core.utils._Integers;
import com.selsaza.core.utils._Intents;
import com.selsaza.core.utils._Requests;
import com.selsaza.core.utils._Strings;
import com.selsaza.core.utils._Systems;
import com.selsaza.core.utils._Toast;
import com.selsaza.core.widget._AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title: AppUpdateManager.java
 * <p>
 * Description: 应用程序内部自动更新管理者
 *
 */

public class AppUpdateManager {

    /**
     * 检查 fir 版本更新，你可以自己写自己的版本检查逻辑
     *
     * @param token
     * @param delay 延迟
     */
    public static void checkFirUpdate(final String token, final int delay) {
        // The optional sleep and the request go in doInBackground, and its Response reaches
        // onComplete; onError is empty, so a failed request ends the check with no message.
        _Subscribes.subscribe(new ILoadingCallback<Response>() {
            @Override
            public Response doInBackground() throws Exception {
                // A delay of 0 or less skips the sleep; the same value later tells a check started
                // with no delay from a delayed one.
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("api_token", token);
                map.put("type", "android");
                // The package name is appended to the path so the service answers for this app;
                // the token and platform are passed through requestBody.
                return _Requests.create("http://api.appmeta.cn/apps/latest/" + ZsxApplicationManager.getApplication().getPackageName())
                        .method("GET")
                        .debug(LogUtil.DEBUG)
                        .requestBody(map)
                        .response();
            }

            @Override
            public void onComplete(Response response) {
                // A null response means nothing was fetched, so no dialog is shown.
                if (response == null) return;
                if (response.isSuccess) {// 注：请求成功，但并不代表已经是成功的状态
                    try {
                        // 直接返回 json 数据
                        JSONObject json = new JSONObject(response.body);
                        // lastUpdateTime is in milliseconds while updated_at is in seconds, hence
                        // the division; e.g. an install at 1700000000500 ms becomes 1700000000 s,
                        // and a release with updated_at 1699999999 is older, so the check stops
                        // here.
                        if (getAppLastUpdateTime() / 1000 > json.getLong("updated_at")) {
                            // Only a check started with no delay reports that the app is up to
                            // date, so delayed checks stay silent.
                            if (delay == 0) {
                                _Toast._show("已是最新版本");
                            }
                            // 发布时间在安装时间之前
                            return;
                        }
                        String title = json.getString("name");
                        // isNull is checked first so a JSON null changelog shows as an empty
                        // string rather than going through optString.
                        String changelog = json.isNull("changelog") ? "" : json.optString("changelog");
                        // The message holds the short version, the size formatted from
                        // binary.fsize, the release time converted from seconds to a date string,
                        // and then the changelog.
                        String message = String.format("版本号:v%s\n文件大小:%s\n更新时间:%s\n\n%s",
                                json.getString("versionShort"),
                                _Strings.toFileSize(json.getJSONObject("binary").getLong("fsize")),
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date(json.getLong("updated_at") * 1000)),
                                changelog);
                        final String downloadUrl = json.getString("install_url");
                        final String updateUrl = json.getString("update_url");
                        // The dialog needs a live activity; if none is tracked or it is finishing,
                        // the found update is dropped without notice.
                        if (SystemExitManager.getLastActivity() != null && !SystemExitManager.getLastActivity().isFinishing()) {
                            // Not cancelable, so only the three buttons close it.
                            new AlertDialog.Builder(SystemExitManager.getLastActivity())
                                    .setTitle(title)
                                    .setCancelable(false)
                                    .setMessage(message)
                                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The activity is looked up again at click time rather
                                            // than captured, and passing true lets the user cancel
                                            // the download.
                                            downloadApk(SystemExitManager.getLastActivity(), downloadUrl, true);
                                        }
                                    })
                                    .setNeutralButton("浏览器", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens update_url with ACTION_VIEW so a browser can
                                            // handle the download page.
                                            SystemExitManager.getLastActivity()
                                                    .startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(updateUrl)));
                                        }
                                    })
                                    .setNegativeButton("关闭", null)
                                    .create()
                                    .show();
                        }
                    } catch (Exception e) {
                        // Missing fields or malformed JSON throw from getString or the constructor
                        // and end up here, logged only in debug builds.
                        if (LogUtil.DEBUG) LogUtil.w(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 检查 fir 版本更新
     *
     * @param delay 延迟几毫秒执行
     * @see #checkFirUpdate(String, int)
     */
    public static void checkFirUpdate(final int delay) {
        // 默认是 token
        checkFirUpdate("YOUR_FIR_API_TOKEN", delay);
    }

    /**
     * 检查蒲公英版本更新，你可以自己写自己的版本检查逻辑
     *
     * @param token
     * @param delay 延迟
     */
    public static void checkPgyerUpdate(final String token, final int delay) {
        // Read once before subscribing so the background step can compare it with each listed
        // build's identifier.
        final String packageName = ZsxApplicationManager.getApplication().getPackageName();
        _Subscribes.subscribe(new ILoadingCallback<Response>() {
            @Override
            public Response doInBackground() throws Exception {
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("_api_key", token);
                // The first request lists the apps under the key; the check request below is sent
                // only after a newer build of this package is found.
                Response response = _Requests.create("https://www.pgyer.com/apiv2/app/listMy")
                        .requestBody(map)
                        .method("POST")
                        .response();
                // Returning null makes onComplete do nothing, the same result as when the app is
                // not listed or is up to date.
                if (!response.isSuccess) return null;
                JSONObject json = new JSONObject(response.body);
                if (json.getInt("code") != 0) return null;
                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                String appKey = null;
                int versionCode = 0;
                // Stops at the first entry whose buildIdentifier equals the package name;
                // buildVersionNo arrives as a string and is parsed, so a non-numeric value throws
                // and goes to onError.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (packageName.equals(jsonObject.getString("buildIdentifier"))) {
                        appKey = jsonObject.getString("appKey");
                        versionCode = Integer.parseInt(jsonObject.getString("buildVersionNo"));
                        break;
                    }
                }
                if (appKey == null) return null;
                // Compares integer version codes: with a listed 12 and an installed 12 or higher,
                // no check request is sent.
                if (versionCode <= _Systems.getAppVersionCode(ZsxApplicationManager.getApplication()))
                    return null;
                // The same map is reused, so it is cleared before the key and the appKey found
                // above are added.
                map.clear();
                map.put("_api_key", token);
                map.put("appKey", appKey);
                return _Requests.create("https://www.pgyer.com/apiv2/app/check")
                        .requestBody(map)
                        .method("POST")
                        .response();
            }

            @Override
            public void onComplete(Response response) {
                if (response == null) return;
                if (response.isSuccess) {// 注：请求成功，但并不代表已经是成功的状态
                    try {
                        // 直接返回 json 数据
                        JSONObject json = new JSONObject(response.body);
                        // A non-zero code means the service reported a failure even though the
                        // HTTP request succeeded.
                        if (json.getInt("code") != 0) return;
                        JSONObject jsonObject = json.getJSONObject("data");
                        // The version from the check response is compared again, and an equal or
                        // lower one shows nothing.
                        if (Integer.parseInt(jsonObject.getString("buildVersionNo")) <= _Systems.getAppVersionCode(ZsxApplicationManager.getApplication()))
                            return;
                        final String downloadUrl = jsonObject.getString("downloadURL");
                        if (SystemExitManager.getLastActivity() != null && !SystemExitManager.getLastActivity().isFinishing()) {
                            String message = String.format("version:%s\n\n%s",
                                    jsonObject.getString("buildVersion"),
                                    _Strings.valueOf(jsonObject.getString("buildUpdateDescription"))
                            );
                            // needForceUpdate true is passed as false, making both the dialog and
                            // the download non-cancelable.
                            showSimpleUpdateDialog(
                                    SystemExitManager.getLastActivity(),
                                    downloadUrl,
                                    message,
                                    !jsonObject.getBoolean("needForceUpdate")
                            );
                        }
                    } catch (Exception e) {
                        // Parsing errors are logged only in debug builds; the user sees nothing.
                        if (LogUtil.DEBUG) LogUtil.e(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * 检查蒲公英版本更新
     *
     * @param delay 延迟几毫秒执行
     * @see #checkPgyerUpdate(String, int)
     */
    public static void checkPgyerUpdate(final int delay) {
        // 默认是 token
        checkPgyerUpdate("YOUR_PGYER_API_KEY", delay);
    }

    /**
     * 下载 APK 后自动安装
     *
     * @param activity
     * @param url
     * @param cancelable 是否可以被点击消失
     */
    public static void downloadApk(final Activity activity, final String url, final boolean cancelable) {
        // A finishing activity cannot host the progress dialog, so nothing starts.
        if (activity.isFinishing()) return;
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载...");
        progressDialog.setMax(100);
        progressDialog.setCancelable(cancelable);
        // Outside touches never dismiss it; when cancelable is false there is also no button and
        // no back dismissal, so the download runs to its end.
        progressDialog.setCanceledOnTouchOutside(false);
        if (cancelable) {
            // Dismissing is enough to stop the download, because isCancel below reports true once
            // the dialog is not showing.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 关闭对话框, 下载会被取消, 注意轮询 isCancel()
                    dialog.dismiss();
                }
            });
        }
        progressDialog.show();
        _Subscribes.subscribe(new ILoadingCallback<String>() {
            @Override
            public String doInBackground() throws Exception {
                // The file name is the URL's hashCode, so the same URL always maps to one cache
                // file; e.g. a hash of -42 gives -42.apk.
                File file = _FileManager.getCacheFile(url.hashCode() + ".apk");
                Response response = _Requests.create(url)
                        .method("GET")
                        .downloadCacheTime(2 * 60 * 1000)
                        .progressListener(new IProgress() {
                            @Override
                            public void onProgress(final int progress, long downloadedBytes, final long totalSize) {
                                // Dialog updates are posted with runOnUiThread and skipped once
                                // the activity is finishing.
                                if (activity.isFinishing()) return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog.isShowing()) {
                                            // A total size of 0 switches the dialog to
                                            // indeterminate and hides its percent and count text;
                                            // otherwise the progress value is set.
                                            if (totalSize == 0) {
                                                progressDialog.setProgressPercentFormat(null);
                                                progressDialog.setProgressNumberFormat(null);
                                                progressDialog.setIndeterminate(true);
                                            } else {
                                                progressDialog.setProgress(progress);
                                            }
                                        }
                                    }
                                });
                            }
                        })
                        .cancelListener(new ICancel() {
                            @Override
                            public boolean isCancel() {
                                // The dialog's visibility is the only cancel signal, cleared by
                                // the cancel button, back press when cancelable, or dismissal on
                                // error.
                                return !progressDialog.isShowing();
                            }
                        })
                        .toFile(file);
                // A failed status becomes an _HttpException so onError shows its message; on
                // success the body is passed on as the path to install.
                if (!response.isSuccess) {
                    throw new _HttpException(response.code, "数据状态错误:" + response.code);
                } else {
                    return response.body;
                }
            }

            @Override
            public void onError(Throwable e) {
                // The no-space error is recognised by text in the message and gets a short toast;
                // any other error shows its message as is.
                if (_Strings.valueOf(e.getMessage()).contains("write failed: ENOSPC (No space left on device)")) {
                    _Toast._show("磁盘空间不足");
                } else {
                    _Toast._show(e.getMessage());
                }
                progressDialog.dismiss();
                // From Android 6.0 on, a message containing permission denied leads to a runtime
                // request for storage write access with a fixed request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && _Strings.valueOf(e.getMessage()).contains("(Permission denied)")) {
                    if (activity.isFinishing()) return;
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            7692 // 约定的好
                    );
                }
            }

            @Override
            public void onComplete(String path) {
                // The dialog is closed before the downloaded path goes to the installer.
                progressDialog.dismiss();
                // APK
                _Intents.startInstallAPK(activity, path);
            }
        });
    }

    /**
     * 简易APK跟新对话框模版, 下载后自动安装
     *
     * @param activity
     * @param url
     * @param message
     * @param isCancelable 是否可取消
     */
    public static void showSimpleUpdateDialog(final Activity activity, final String url, String message, boolean isCancelable) {
        // Copied into a final local so the click listener can read it.
        final boolean enableCancel = isCancelable;
        _AlertDialog.Builder builder = new _AlertDialog.Builder(activity);
        // The dialog itself is never cancelable; only its buttons close it.
        builder.setTitle(_Systems.getApplicationName(activity))
                .setMessage(message)
                .setCancelable(false)
                .setOkButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(activity, url, enableCancel);
                        // For a forced update the dialog stays open after the download starts, so
                        // the user cannot get past it.
                        if (enableCancel) dialog.dismiss();
                    }
                });
        // A cancel button is added only when the update is optional.
        if (enableCancel) {
            builder.setCancelTextColor(activity.getResources().getColor(R.color.lib_font_gray));
            builder.setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.show();
    }

    @Deprecated
    public static int versionNameToInt(String versionName) {
        // Each weight is 50 times the next, so every segment counts for 50 of the one after it;
        // e.g. 1.2.3 gives 125000 + 5000 + 150 = 130150.
        int[] adds = new int[]{
                125000, 2500, 50, 1
        };
        int result = 0;
        String[] versions = versionName.split("\\.");
        for (int i = 0; i < versions.length; i++) {
            result += adds[i] * _Integers.parseInt(versions[i]);
        }
        return result;
    }

    // 是否需要更新版本,例如: 1.2.3 对 1.3.0, 这样的对比, 需要更新?
    public static boolean isNeedUpdate(Context context, String updateVersionName) {
        // Reads the installed version name and delegates to the string comparison.
        String nowVersionName = _Systems.getAppVersionName(context);
        return isNeedUpdate(nowVersionName, updateVersionName);
    }

    // 是否需要更新版本,例如: 1.2.3 对 1.3.0, 这样的对比, 需要更新?
    public static boolean isNeedUpdate(String nowVersionName, String updateVersionName) {
        String[] nows = nowVersionName.split("\\.");
        String[] updates = updateVersionName.split("\\.");

        // Segments are compared pairwise up to the shorter length, and the first unequal pair
        // decides numerically; 1.2.3 against 1.3.0 stops at 2 < 3 and returns true.
        int count = Math.min(nows.length, updates.length);
        for (int i = 0; i < count; i++) {
            String now = nows[i];
            String update = updates[i];
            if (!now.equals(update)) {
                return _Integers.parseInt(now) < _Integers.parseInt(update) ? true : false;
            }
        }
        // When all shared segments match, only a longer update version counts as newer: 1.2
        // against 1.2.1 is true, 1.2.1 against 1.2 is false.
        return nows.length < updates.length;
    }

    /**
     * 获取应用最后更新的时间
     *
     * @return 最后更新的时间
     */
    public static long getAppLastUpdateTime() {
        // Defaults to the current time, so if the package lookup fails the fir check treats any
        // release published before now as already installed.
        long lastUpdateTime = System.currentTimeMillis();
        try {
            PackageInfo packageInfo = ZsxApplicationManager.getApplication().getPackageManager().getPackageInfo(ZsxApplicationManager.getApplication().getPackageName(), 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return lastUpdateTime;
    }

}
