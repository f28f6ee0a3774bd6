/*
 * Keeps the signed-in session in one process-wide object, and each value is read and written
 * through the ObjectAttr, StringAttr and BooleanAttr delegates. isLogin and the role and store
 * checks read user and store on every call. exit clears the session fields, wipes web storage and
 * cookies, then schedules an app restart.
 */
package com.syrazo.nestle.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.tools.QiYu
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebStorage
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.utils._Intents
import com.selsaza.kotlin.BooleanAttr
import com.selsaza.kotlin.ObjectAttr
import com.selsaza.kotlin.StringAttr

object UserInfoManager {

    // 用户登录相关信息
    var user: LoginEntity? by ObjectAttr(LoginEntity::class.java)
    // 门店信息
    var store: StoreInfoEntity? by ObjectAttr(StoreInfoEntity::class.java)

    var userName by StringAttr()
    var password by StringAttr()
    var serviceTel by StringAttr()

    // 主题
    var isGrayTheme by BooleanAttr()

    // Java-style forms some callers use
    @JvmName("_getStore") fun getStore() = store
    /**
     * The underscore JVM names avoid clashing with the JVM accessors the properties already
     * generate, such as getStore, setStore and isGrayTheme.
     */
    @JvmName("_setStore") fun setStore(store: StoreInfoEntity?) { this.store = store }
    @JvmName("_getUserName") fun getUserName() = userName
    @JvmName("_isGrayTheme") fun isGrayTheme() = isGrayTheme
    val INSTANCE get() = this

    fun isLogin() = user != null

    /**
     * Returns at once when no user is set, so repeated calls have no effect; userName, password
     * and isGrayTheme are kept through the logout.
     */
    fun exit(activity: Activity) {
        if (user != null) {
            user = null
            store = null
            serviceTel = null
            QiYu.logout()
            WebStorage.getInstance().deleteAllData()
            CookieSyncManager.createInstance(activity)
            val manager = CookieManager.getInstance()
            manager.removeSessionCookies(null)
            manager.removeAllCookie()
            manager.flush()
            SystemExitManager.exitSystem(false)
            // 延迟重启应用
            Handler(Looper.getMainLooper()).postDelayed({
                // The restart runs 200 ms later on the main thread, after the clearing steps and
                // the exitSystem call above have run.
                _Intents.restartRunApp(activity)
            }, 200)
        }
    }

    /** 是否门店主账号 */
    fun isStoreMainAccount() = if (user==null) false else user?.roleCode=="003"
    val isStoreMainAccount @JvmName("_isStoreMainAccount") get() = isStoreMainAccount()

    /**
     * A null store gives false, since null never equals "2".
     */
    fun isChildStoreNoBuyPermission() = if (store?.shopType=="2" && store?.isProcure == "0") true else false
}
