/*
 * Holds the process-wide Application and a network-availability flag, both set once through the
 * builder from Application.onCreate. build() stores the Application, switches LogUtil output on or
 * off, and hands the Application to SystemExitManager so it can track Activities. When monitoring
 * is requested, build() also seeds the flag from the active network and registers a
 * default-network callback that keeps the flag updated. Once monitoring is on, or while no
 * Application is set, isNetworkConnected() returns the cached flag; otherwise it asks
 * ConnectivityManager on every call.
 */
package com.selsaza.core;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.manager.SystemExitManager;

/**
 * 框架初始化, 在 Application.onCreate 中调用
 * <pre>
 * ZsxApplicationManager.builder(this)
 *         .setLogDebug(BuildConfig.DEBUG)
 *         .setMonitorNet(true)
 *         .build();
 * </pre>
 */
public class ZsxApplicationManager {

    private static Application application;
    // 网络是否可用, 开启网络监听后随网络变化更新
    private static volatile boolean isNetworkConnected = true;
    /**
     * Set only after the callback is registered; while it is false, isNetworkConnected() polls the
     * system instead of trusting the cached flag.
     */
    private static boolean isMonitorNet;

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    public static Application getApplication() {
        return application;
    }

    // 网络是否可用
    public static boolean isNetworkConnected() {
        // Before build() has run, application is null and the initial true is returned, so callers
        // see the network as available.
        if (isMonitorNet || application == null) return isNetworkConnected;
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static class Builder {
        private final Application application;
        private boolean logDebug;
        private boolean monitorNet;

        private Builder(Application application) {
            this.application = application;
        }

        public Builder setLogDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        // 监听网络变化
        public Builder setMonitorNet(boolean monitorNet) {
            this.monitorNet = monitorNet;
            return this;
        }

        public void build() {
            ZsxApplicationManager.application = application;
            LogUtil.DEBUG = logDebug;
            SystemExitManager.register(application);
            if (monitorNet) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    // Seeds the flag from the current state, because the callback only reports
                    // changes; starting with no network would otherwise leave the flag at its
                    // initial true.
                    isNetworkConnected = info != null && info.isConnected();
                    cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            isNetworkConnected = true;
                        }

                        @Override
                        public void onLost(Network network) {
                            // Only the default network is watched, so losing it marks the app
                            // offline until a later onAvailable sets the flag back to true.
                            isNetworkConnected = false;
                            LogUtil.e("网络已断开");
                        }
                    });
                    isMonitorNet = true;
                }
            }
        }
    }
}
