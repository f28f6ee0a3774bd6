/*
 * Shows the splash layout full screen and then routes the user. When QiYu reports a notification
 * launch, it opens the QiYu service page and finishes at once. Otherwise it waits one second,
 * starts MainActivity or LoginActivity based on UserInfoManager state, and finishes itself after
 * either start.
 */
package com.syrazo.nestle.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.user.LoginActivity
import com.selsaza.kotlin.Intents

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_splash)


        if (QiYu.hasClickNotify(this)) {//从通知栏启动app
            QiYu.openServiceActivityForPage(this,"通知")
            //把 intent 重置下
            setIntent(Intent())
            finish()
        } else {
            openApp()
        }



    }



    private fun openApp() {
        // The isFinishing check skips navigation if the activity was closed during the 1000 ms
        // wait, for example by Back.
        findViewById<ImageView>(R.id.iv_image).postDelayed({ if (!isFinishing) enterIntoApp() }, 1000)
    }

    private fun enterIntoApp() {
        if (UserInfoManager.isLogin()) {
            // Only a store main account needs a user status of exactly "1" to reach MainActivity;
            // a null user or any other status goes to LoginActivity.
            if (UserInfoManager.isStoreMainAccount()) {
                if (UserInfoManager.user?.status == "1") {
                    Intents.internalStartActivity(this, MainActivity::class.java, emptyArray())
                } else {
                    Intents.internalStartActivity(this, LoginActivity::class.java, emptyArray())
                }
            } else {
                Intents.internalStartActivity(this, MainActivity::class.java, emptyArray())
            }
        } else {
            Intents.internalStartActivity(this, LoginActivity::class.java, emptyArray())
        }
        finish()
    }

    /**
     * Both branches call enterIntoApp, so every result code leads to the same routing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            enterIntoApp()
        } else {
            enterIntoApp()
        }
    }
}
