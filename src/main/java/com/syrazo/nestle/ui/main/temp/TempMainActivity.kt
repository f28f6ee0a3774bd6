/*
 * Runs the visitor-mode main screen with four bottom tabs. Home and mine are fragments in
 * layout_context, switched with show and hide so each instance is kept after its first visit.
 * Goods and store only show the login dialog and then re-select the previous tab. The starting tab
 * comes from the "extra_index" intent extra on both creation and new intents. The activity runs a
 * one-time version check, uses a double back press to exit, and stays registered on the default
 * EventBus from onCreate to onDestroy.
 */
package com.syrazo.nestle.ui.main.temp

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment

import com.syrazo.MultiManager
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.widget.view._RadioButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 主
 */
class TempMainActivity : BaseActivity() {
    /**
     * This is the time of the last back press that showed the toast; starting at 0 means the first
     * press always shows it.
     */
    private var exitTime: Long = 0

    /**
     * Fragments are created on their first tab selection and then reused; goodsFragment and
     * storeFragment are only compared, never assigned, in this class.
     */
    private var homeFragment: TempHomeFragment? = null
    private var goodsFragment: TempGoodsFragment? = null
    private var storeFragment: TempStoreFragment? = null
    private var mineFragment: TempMineFragment? = null


    /**
     * This is the fragment made visible by the last transaction; the next tab switch hides it.
     */
    private var currentFragment: Fragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before initView, because initView looks up the tab buttons and
        // clicks one.
        initFullScreen()
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The check only runs while Constant.hasCheckVersion is false; result.data may be null and
        // is passed on to the update dialog as is.
        if (!Constant.hasCheckVersion) {
            val load = LoadData<VersionEntity?>(Api.CheckVersion, this)
            load._setOnLoadingListener(object : SimpleRequestListener<VersionEntity?>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity?>) {
                    DialogUtils.showAppUpdate(this@TempMainActivity, result.data)
                }
            })
            load._refreshData()
        }
    }

    private fun initView() {
        if (UserInfoManager.isGrayTheme) {
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            val paint = Paint()
            paint.colorFilter = ColorMatrixColorFilter(cm)
            // Grayscale here covers only the home tab button, while the home fragment applies it
            // to its own view.
            findViewById<_RadioButton>(R.id.tab_home).setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
        findViewById<_RadioButton>(R.id.tab_home).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_goods).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_store).setOnClickListener(this)
        findViewById<_RadioButton>(R.id.tab_mine).setOnClickListener(this)
        // This runs after the listeners are set, so the performClick in goPage reaches onClick and
        // opens the first page.
        initPage(intent)
        _Activitys.setStatusBarTextColor(this, false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_home -> {
                // Re-selecting the visible tab returns before any transaction is built.
                if (currentFragment != null && currentFragment === homeFragment) return
                val transaction = supportFragmentManager.beginTransaction()
                if (homeFragment != null) {
                    transaction.show(homeFragment!!)
                } else {
                    homeFragment = TempHomeFragment()
                    transaction.add(R.id.layout_context, homeFragment!!)
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment!!)
                }
                // commitAllowingStateLoss lets the switch commit even if state saving has already
                // happened.
                transaction.commitAllowingStateLoss()
                currentFragment = homeFragment
            }
            R.id.tab_goods -> {
                if (currentFragment != null && currentFragment === goodsFragment) return
                // After the dialog, the current tab is clicked again so the radio selection moves
                // back to it. That tab's own guard then returns early, so no fragment changes.
                // With no current fragment, for example on a start with extra_index 1, nothing is
                // re-selected.
                DialogUtils.showVisitorLogin(this)
                if (currentFragment is TempHomeFragment) {
                    findViewById<_RadioButton>(R.id.tab_home).performClick()
                } else if (currentFragment is TempMineFragment) {
                    findViewById<_RadioButton>(R.id.tab_mine).performClick()
                }
            }
            R.id.tab_store -> {
                if (currentFragment != null && currentFragment === storeFragment) return
                DialogUtils.showVisitorLogin(this)
                if (currentFragment is TempHomeFragment) {
                    findViewById<_RadioButton>(R.id.tab_home).performClick()
                } else if (currentFragment is TempMineFragment) {
                    findViewById<_RadioButton>(R.id.tab_mine).performClick()
                }
            }
            R.id.tab_mine -> {
                if (currentFragment != null && currentFragment === mineFragment) return
                val transaction = supportFragmentManager.beginTransaction()
                if (mineFragment != null) {
                    transaction.show(mineFragment!!)
                } else {
                    mineFragment = TempMineFragment()
                    transaction.add(R.id.layout_context, mineFragment!!)
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment!!)
                }
                transaction.commitAllowingStateLoss()
                currentFragment = mineFragment
            }
        }
    }

    override fun onBackPressed() {
        // A press more than 2000 ms after the last toast records the time and shows the toast
        // again. A press within 2000 ms exits. For example, a toast at 10000 followed by a press
        // at 11500 gives 1500, which exits; a press at 12500 gives 2500, which shows the toast
        // again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initPage(intent)
    }

    fun initPage(intent: Intent?) {
        // A missing intent or missing extra gives index 0, the home tab.
        goPage(intent?.getIntExtra("extra_index", 0) ?: 0)
    }

    fun goPage(index: Int) {
        // Indices outside 0 to 3 match no branch and leave the tab selection unchanged.
        when (index) {
            0 -> findViewById<_RadioButton>(R.id.tab_home).performClick()
            1 -> findViewById<_RadioButton>(R.id.tab_goods).performClick()
            2 -> findViewById<_RadioButton>(R.id.tab_store).performClick()
            3 -> findViewById<_RadioButton>(R.id.tab_mine).performClick()
        }
    }

    /* Intentionally saves no instance state. */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is passed to MultiManager first, and the result from super is what is returned.
        MultiManager.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        MultiManager.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the register in onCreate.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun changeStoreInfo(info: String) {
    }
}
