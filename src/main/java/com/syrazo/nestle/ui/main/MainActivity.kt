/*
 * Main screen that switches between four tab fragments and loads startup data. onCreate sets the
 * layout, subscribes to EventBus, wires the tabs, opens the tab named by the intent and then
 * starts three requests. Each fragment is created on the first tap of its tab and is then shown or
 * hidden, with currentFragment tracking the visible one. The store-info response is saved to
 * UserInfoManager and announced as the string "notify_change_info" over EventBus. changeStoreInfo
 * receives that string and shows or hides the goods and store tabs.
 */
package com.syrazo.nestle.ui.main

import android.app.Dialog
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
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.manager.DialogManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.widget.dialog.PrivateProtocolDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Time in milliseconds of the last back press that showed the toast. Starting at 0 means the
     * first press always falls outside the 2000 ms window.
     */
    private var exitTime: Long = 0

    /**
     * Each fragment stays null until its tab is first tapped. After that the same instance is
     * reused through show and hide.
     */
    private var homeFragment: HomeFragment? = null
    private var goodsFragment: GoodsFragment? = null
    private var storeFragment: StoreFragment? = null
    private var mineFragment: MineFragment? = null
    private lateinit var loadData: LoadData<StoreInfoEntity>

    /**
     * The fragment now on screen. It is null until the first goPage call, so the first switch has
     * nothing to hide.
     */
    private var currentFragment: Fragment? = null
    /**
     * Shared by the update dialog (showTopDialog) and by showDialog.
     */
    private var dialogManager = DialogManager()

    // Deliberately skips super, so no instance state is saved.
    override fun onSaveInstanceState(outState: Bundle) {

    }

    /**
     * setContentView must run before initView because the synthetic tab views read from this
     * layout. EventBus registration comes before initRequest, so this activity is already
     * subscribed when the store-info result is posted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_main)
        QiYu.mainActivityInit(this)
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The version check runs only while Constant.hasCheckVersion is false. This method never
        // sets that flag.
        if (!Constant.hasCheckVersion) {
            val data = LoadData<VersionEntity>(Api.CheckVersion, this)
            data._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                    val appUpdate = DialogUtils.getAppUpdate(this@MainActivity, result.data)
                    // A null return from DialogUtils.getAppUpdate means no dialog is shown.
                    if (appUpdate != null) dialogManager.showTopDialog(appUpdate)
                }
            })
            data._refreshData()
        }
        LoadData<SystemConfigEntity>(Api.SystemConfig, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<SystemConfigEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<SystemConfigEntity>) {
                    UserInfoManager.serviceTel = result.data.serviceTelShop
                    // A null isShowGrayTheme counts as false. initView runs before this request
                    // starts, so the gray-theme check there reads the value UserInfoManager held
                    // at that time.
                    UserInfoManager.isGrayTheme = result.data.isShowGrayTheme ?: false
                }
            })
            _refreshData()
        }
        loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                    // The store is saved before the event is posted, so a subscriber that reads
                    // UserInfoManager during delivery already sees the new data.
                    UserInfoManager.store = result.data
                    EventBus.getDefault().post("notify_change_info")
                }
            })
        }
        loadData._refreshData()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        // A saturation of 0 turns every color gray. A hardware layer with this paint applies the
        // filter to the whole tab view, children included.
        tab_home.let {
            // Gray theme: render the home tab desaturated
            if (UserInfoManager.isGrayTheme) {
                val paint = Paint()
                val colorMatrix = ColorMatrix()
                colorMatrix.setSaturation(0f)
                paint.setColorFilter(ColorMatrixColorFilter(colorMatrix))
                it.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            }
        }
        tab_home.setOnClickListener(this)
        tab_goods.setOnClickListener(this)
        tab_store.setOnClickListener(this)
        tab_mine.setOnClickListener(this)
        // This must follow the listener setup, because initPage selects a tab through
        // performClick, which reaches onClick.
        initPage(intent)
        if (!Constant.isAgreePrivate2) {
            showDialog(PrivateProtocolDialog(this))
        }
    }

    fun showDialog(dialog: Dialog) {
        dialogManager.showDialog(dialog)
    }

    /**
     * All four branches follow one pattern. Tapping the visible tab returns early. Otherwise the
     * transaction shows the cached fragment or adds a new one to layout_context, hides the
     * previous fragment and commits. For example, tapping goods while home is visible adds
     * GoodsFragment, hides HomeFragment and sets currentFragment to goodsFragment.
     * commitAllowingStateLoss lets the commit go through even after the state has been saved.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tab_home -> {
                // On the very first call currentFragment is null, so this check passes and the
                // hide below is skipped.
                if (currentFragment != null && currentFragment == homeFragment) return
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                if (homeFragment != null) {
                    transaction.show(homeFragment!!)
                } else {
                    homeFragment = HomeFragment()
                    transaction.add(com.syrazo.wyeth.R.id.layout_context, homeFragment!!)
                }
                if (currentFragment != null)
                    transaction.hide(currentFragment!!)
                transaction.commitAllowingStateLoss()
                currentFragment = homeFragment
            }
            com.syrazo.wyeth.R.id.tab_goods -> {
                if (currentFragment != null && currentFragment == goodsFragment) return
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                if (goodsFragment != null) {
                    transaction.show(goodsFragment!!)
                } else {
                    goodsFragment = GoodsFragment()
                    transaction.add(com.syrazo.wyeth.R.id.layout_context, goodsFragment!!)
                }
                if (currentFragment != null)
                    transaction.hide(currentFragment!!)
                transaction.commitAllowingStateLoss()
                currentFragment = goodsFragment
            }
            com.syrazo.wyeth.R.id.tab_store -> {
                if (currentFragment != null && currentFragment == storeFragment) return
                // Only the store (tools) tab uses black status bar text. The other tabs use white.
                _Activitys.setStatusBarTextColorBlack(this)
                val transaction = supportFragmentManager.beginTransaction()
                if (storeFragment != null) {
                    transaction.show(storeFragment!!)
                } else {
                    storeFragment = StoreFragment()
                    transaction.add(com.syrazo.wyeth.R.id.layout_context, storeFragment!!)
                }
                if (currentFragment != null)
                    transaction.hide(currentFragment!!)
                transaction.commitAllowingStateLoss()
                currentFragment = storeFragment
            }
            com.syrazo.wyeth.R.id.tab_mine -> {
                if (currentFragment != null && currentFragment == mineFragment) return
                _Activitys.setStatusBarTextColorWhite(this)
                val transaction = supportFragmentManager.beginTransaction()
                if (mineFragment != null) {
                    transaction.show(mineFragment!!)
                } else {
                    mineFragment = MineFragment()
                    transaction.add(com.syrazo.wyeth.R.id.layout_context, mineFragment!!)
                }
                if (currentFragment != null)
                    transaction.hide(currentFragment!!)
                transaction.commitAllowingStateLoss()
                currentFragment = mineFragment
            }
        }
    }

    override fun onBackPressed() {
        // Exit needs two presses within 2000 ms. With exitTime 0, a press at t=10000 gives a gap
        // over 2000, so the time is recorded and a toast appears. A press at 11500 gives a gap of
        // 1500, so the app exits. A press at 12500 instead gives a gap of 2500 and shows the toast
        // again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            QiYu.closeMainActivity()
            SystemExitManager.exitSystem(false)
        }
    }

    /**
     * EventBus passes every posted String to this method, and only the "notify_change_info" tag is
     * acted on. Accounts that are not the store main account lose the goods and store tabs, and
     * main accounts get them back.
     */
    @Subscribe
    fun changeStoreInfo(info: String) {
        if (info == "notify_change_info") {
            if (UserInfoManager.isStoreMainAccount) {
                tab_goods.visibility = View.VISIBLE
                tab_store.visibility = View.VISIBLE
            } else {
                tab_goods.visibility = View.GONE
                tab_store.visibility = View.GONE
            }
        }
    }


    /**
     * Each new intent selects a tab again from its extra.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initPage(intent)
    }

    fun initPage(intent: Intent?) {
        // A null intent or a missing "extra_index" both give 0, the home tab.
        val pagePosition = intent?.getIntExtra("extra_index", 0) ?: 0
        goPage(pagePosition)
    }

    /**
     * Only indices 0 to 3 do anything. Any other value leaves the current tab as it is. Going
     * through performClick reuses onClick's status-bar and fragment switching.
     */
    fun goPage(index: Int) {
        when (index) {
            0 -> tab_home.performClick()
            1 -> tab_goods.performClick()
            2 -> tab_store.performClick()
            3 -> tab_mine.performClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // MultiManager sees the menu and the selected item first. Then the superclass result is
        // returned unchanged.
        MultiManager.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        MultiManager.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This balances the register call in onCreate, so EventBus stops delivering to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
