/*
 * Sets up process-wide state when the app starts. The instance is stored in the companion so any
 * code can reach it through the _app extension, and the core network manager and the default
 * pull-to-refresh header and footer are configured. The location, map-search and X5 web SDKs start
 * only once the stored consent flag is true; initAgreePrivate is public so it can also run later,
 * when consent is given. A statistics request is sent once per logged-in user name.
 */
package com.syrazo.nestle

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.ServiceSettings
import com.syrazo.MultiManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.QiYu
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.QbSdk
import com.selsaza.core.ZsxApplicationManager
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import java.util.HashMap

class AppApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This must be assigned before anything reads _app, because reading a lateinit property
        // that is still unset throws.
        app = this
        ZsxApplicationManager.builder(this)
            .setLogDebug(false)
            .setMonitorNet(true)
            .build()
        QiYu.applicationInit(this)
        // Each new refresh layout gets gray primary colors before its classic header is returned.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.bg_gray, R.color.font_gray)
            ClassicsHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setDrawableSize(16f)
        }
        MultiManager.init(this)
        // Without consent, the SDKs in initAgreePrivate stay uninitialized for this launch.
        if (Constant.isAgreePrivate) {
            initAgreePrivate()
        }
        initStatistics()
    }


    fun initAgreePrivate() {
        initTencentX5()
        // Both the show flag and the agree flag are reported for location, and then the same pair
        // is reported for search.
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        // 搜索SDK (地图选址) 单独记录隐私合规
        ServiceSettings.updatePrivacyShow(this, true, true)
        ServiceSettings.updatePrivacyAgree(this, true)
    }

    private fun initStatistics() {
        // For example, with user alice and stored "alice_1.0.0" nothing is sent; after switching
        // to bob the values differ and a request goes out. The marker is written only in
        // onLoadComplete, so until that callback runs, later launches send the request again.
        if (UserInfoManager.isLogin() && Constant.statisticsVersionName != (UserInfoManager.userName + "_1.0.0")) {
            val data = LoadData<Void>(Api.Statistics)
            data._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    Constant.statisticsVersionName = (UserInfoManager.userName + "_1.0.0")
                }
            })
            data._refreshData()
        }
    }

    private fun initTencentX5() {
        val cb = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isFinish: Boolean) {
                Log.d("app", " onViewInitFinished is $isFinish")
            }

            override fun onCoreInitFinished() {}
        }
        QbSdk.initX5Environment(applicationContext, cb);
        // These options go to initTbsSettings as a map from option names to flags.
        val map = HashMap<String, Any>()
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map)
    }

    /**
     * MultiDex.install runs here, after super and before onCreate, so classes in secondary dex
     * files can be loaded by the code that onCreate runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // 解决android 5 及以下方法数超过65536 问题
        MultiDex.install(this)
    }

    companion object {
        lateinit var app: AppApplication
    }
}

/**
 * Gives any object short access to the application instance; it throws if read before onCreate
 * assigns app.
 */
inline val Any._app: AppApplication
    get() = AppApplication.app
