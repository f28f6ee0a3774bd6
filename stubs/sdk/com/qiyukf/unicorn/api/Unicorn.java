/*
 * Stand-in for the QiYu (网易七鱼) customer-service SDK, which no package registry serves.
 * Only the members tools/QiYu.kt and tools/GlideImageLoader.kt use. It keeps the config, the user
 * info and the unread listeners; there is no chat service, so openServiceActivity records the
 * consult it was asked to open (consultTitle / consultSource, and the log) and, the consult having
 * been read, tells the unread listeners the count is 0.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

import com.qiyukf.nimlib.sdk.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {

    private static Context context;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static boolean isInit;
    private static YSFUserInfo userInfo;
    private static int unreadCount;
    private static final List<UnreadCountChangeListener> listeners = new ArrayList<>();

    // the consult the last openServiceActivity asked for
    public static String consultTitle;
    public static ConsultSource consultSource;

    public static void config(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.context = context.getApplicationContext();
        Unicorn.appKey = appKey;
        Unicorn.options = options;
        Unicorn.imageLoader = imageLoader;
    }

    public static void initSdk() {
        isInit = true;
    }

    public static void setUserInfo(YSFUserInfo userInfo) {
        Unicorn.userInfo = userInfo;
    }

    public static void setUserInfo(YSFUserInfo userInfo, RequestCallback<Void> callback) {
        Unicorn.userInfo = userInfo;
        if (callback != null) callback.onSuccess(null);
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        listeners.remove(listener);
        if (add) listeners.add(listener);
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        consultTitle = title;
        consultSource = source;
        Log.i("Unicorn", "openServiceActivity " + title + " from " + (source == null ? null : source.title)
                + (userInfo == null ? "" : " as " + userInfo.userId));
        unreadCount = 0;
        for (UnreadCountChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUnreadCountChange(unreadCount);
        }
    }

    public static void logout() {
        userInfo = null;
        unreadCount = 0;
    }

    public static int getUnreadCount() {
        return unreadCount;
    }
}
