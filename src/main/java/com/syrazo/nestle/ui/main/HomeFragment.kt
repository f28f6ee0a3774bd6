/*
 * Shows a store's home page with pull-to-refresh. The home response fills a rotating notice line,
 * an ad banner pager and a one-time opening advert dialog, and, when a user is logged in, it also
 * triggers a reload of the quota totals. onViewCreated wires the click handlers and a header fade
 * tied to scrolling, builds four LoadData requests with their listeners, and then starts a
 * refresh. A Handler-posted Runnable cycles the notice titles every six seconds; initData and
 * onResume start it, and onPause removes it. The store header is redrawn whenever EventBus
 * delivers a fixed key string, and the agreement list is reloaded each time the fragment is shown
 * unless its dialog is still open.
 */
package com.syrazo.nestle.ui.main

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.OperatorAgreementEntity
import com.syrazo.nestle.entity.QuotaTotalEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatBigDoubleValue
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.inventory.OutQuotaActivity
import com.syrazo.nestle.ui.inventory.QrCodeBillingActivity
import com.syrazo.nestle.ui.inventory.QrCodeReceiveActivity
import com.syrazo.nestle.ui.store.LevelInfoActivity
import com.syrazo.nestle.ui.store.QuotaInfoActivity
import com.syrazo.nestle.ui.store.ScanOutboundActivity
import com.syrazo.nestle.ui.user.MessageActivity
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

import kotlinx.android.synthetic.main.fragment_main_home.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import kotlin.math.abs

/**
 * The host activity is cast to MainActivity for dialogs and paging, so any other host would make
 * those casts throw. setOnClickListener(this) compiles only because BaseFragment is a
 * View.OnClickListener, and clicks arrive in onClick below.
 */
class HomeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (UserInfoManager.isGrayTheme()) {
            // render the whole page in grayscale
            val paint = Paint()
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            paint.colorFilter = ColorMatrixColorFilter(matrix)
            // A hardware layer drawn with a zero-saturation paint applies the color filter to the
            // root and all of its children as one composited image.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
        // initView runs first because it calls changeInfo, which draws the store header from
        // cached user data right away, before any request or event.
        initView()
        initRequest()
        // Registration happens after the view exists, because changeInfo touches views. It is
        // paired with unregister in onDestroyView.
        EventBus.getDefault().register(this)
    }

    private fun initRequest() {
        // Outbound quota values get a fixed suffix at text size 12, and inbound values go through
        // formatBigDoubleValue. A null result.data leaves the previous text in place.
        quotaData = LoadData<QuotaTotalEntity>(Api.QuotaTotal, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<QuotaTotalEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<QuotaTotalEntity>) {
                    result.data?.let {
                        requireView().tv_outTotalQuota.text = _Span.newSpan(it.posTotalQuota).append("罐").setTextSize(12).build()
                        requireView().tv_outUseQuota.text = _Span.newSpan(it.posUseQuota).append("罐").setTextSize(12).build()
                        requireView().tv_outSurplusQuota.text = _Span.newSpan(it.posResidueQuota).append("罐").setTextSize(12).build()
                        requireView().tv_inTotalQuota.text = formatBigDoubleValue(it.totalQuota)
                        requireView().tv_inUseQuota.text = formatBigDoubleValue(it.useQuota)
                        requireView().tv_inSurplusQuota.text = formatBigDoubleValue(it.residueQuota)
                    }
                }
            })
        }
        // Only a non-empty list builds a dialog. The dialog is kept in signDialog so that
        // onShowFragment can skip reloading while it is still showing.
        agreementData = LoadData<List<OperatorAgreementEntity>>(Api.AgreementList, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<List<OperatorAgreementEntity>>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<OperatorAgreementEntity>>) {
                    result.data?.let {
                        if (it.isNotEmpty()) {
                            this@HomeFragment.signDialog = DialogUtils.getSignAgreement(requireActivity() as BaseActivity, it)
                            (activity as MainActivity).showDialog(this@HomeFragment.signDialog!!)
                        }
                    }
                }
            })
        }
        // This request starts only from the share button in onClick, and on completion it opens
        // the share dialog with the returned store data.
        qrStoreData = LoadData<WxStoreEntity>(Api.WxStoreQR, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<WxStoreEntity>(this@HomeFragment) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
                    DialogUtils.showShareStore(requireActivity(), result.data)
                }
            })
        }
        // On success the spinner stops first. Quota is then reloaded for the current store id
        // (null when there is no store) only if logged in, and initData redraws the page.
        homeData = LoadData<HomeEntity>(Api.Home, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<HomeEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>) {
                    requireView().smartRefreshLayout.finishRefresh()
                    if (UserInfoManager.isLogin()) {
                        quotaData._refreshData("shopId" to UserInfoManager.getStore()?.id)
                    }
                    initData(result.data)
                }

                override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>?, flag: Boolean, message: String) {
                    // An error still has to end the spinner, otherwise the pull gesture would stay
                    // stuck; the argument is a zero delay.
                    requireView().smartRefreshLayout.finishRefresh(0)
                }
            })
        }
        homeData._setRequestParams()
        requireView().smartRefreshLayout.setOnRefreshListener {
            // When _refreshData reports false, no callback will arrive to stop the spinner, so it
            // is closed here at once.
            if (!homeData._refreshData()) {
                requireView().smartRefreshLayout.finishRefresh(0)
            }
        }
        // autoRefresh fires the listener above, so the first home load takes the same path as a
        // manual pull.
        requireView().smartRefreshLayout.autoRefresh()
    }

    /**
     * Created with no arguments, this Handler uses the creating thread's looper. It only schedules
     * the notice Runnable.
     */
    private val handler = Handler()

    private fun initView() {
        requireView().tv_level.setOnClickListener(this)
        requireView().layout_11.setOnClickListener(this)
        requireView().layout_12.setOnClickListener(this)
        requireView().layout_13.setOnClickListener(this)
        requireView().layout_21.setOnClickListener(this)
        requireView().layout_22.setOnClickListener(this)
        requireView().layout_23.setOnClickListener(this)
        requireView().tv_share.setOnClickListener(this)
        requireView().layout_qrcodeGet.setOnClickListener(this)
        requireView().layout_qrcodeOpen.setOnClickListener(this)
        requireView().tv_qrcode.setOnClickListener(this)
        requireView().tv_more.setOnClickListener(this)
        // TextSwitcher accepts only TextView children, so the root of the inflated item layout
        // must be a TextView.
        requireView().textSwitcher.setFactory {
            LayoutInflater.from(requireActivity()).inflate(R.layout.item_switcher_notify, null, false)
        }
        changeInfo("notify_change_info")
        // Header background alpha equals scrollY divided by min until min pixels, then stays at 1.
        // For example, if dp(30) yields 90 px, then scrollY 45 gives alpha 0.5.
        val min = dp(30)
        requireView().scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (abs(scrollY) >= min) {
                requireView().layout_bg.apply {
                    // The write is skipped when the background is already opaque, which avoids
                    // needless invalidations on every scroll step.
                    if (alpha != 1f)
                        alpha = 1f
                }
            } else {
                requireView().layout_bg.alpha = abs(scrollY) * 1f / min
            }
        })
    }

    /**
     * Posted to the handler, this reads the latest home data. With one message it shows that title
     * and stops without rescheduling. With several, it advances index, animates to the next title
     * and reposts itself after 6000 ms.
     */
    private val run = object : Runnable {
        override fun run() {
            if (this@HomeFragment.data == null) return
            if (data?.messageList.isNullOrEmpty()) return
            val isOne = data?.let {
                (it.messageList != null && it.messageList!!.size == 1)
            } ?: false
            if (isOne) {
                val item = data!!.messageList!!.first()
                requireView().textSwitcher.setCurrentText(item.title)
                requireView().textSwitcher.setOnClickListener {
                    Intents.internalStartActivity(this@HomeFragment, MessageActivity::class.java)
                }
                return
            } else this@HomeFragment.index += 1
            // index is incremented before it is read. With 3 messages and index starting at 0, the
            // titles shown are 1, 2, 0, 1 and so on. The modulo keeps index in range even after a
            // reload brings a shorter list.
            val item = data!!.messageList!![this@HomeFragment.index % data!!.messageList!!.size]
            requireView().textSwitcher.showNext()
            requireView().textSwitcher.setCurrentText(item.title)
            requireView().textSwitcher.setOnClickListener {
                Intents.internalStartActivity(this@HomeFragment, MessageActivity::class.java)
            }
            handler.postDelayed(this, 6000)
        }
    }

    /**
     * index is not reset when new data arrives, so rotation continues from its old position.
     */
    private var index = 0
    private lateinit var homeData: LoadData<HomeEntity>
    private lateinit var quotaData: LoadData<QuotaTotalEntity>
    private lateinit var qrStoreData: LoadData<WxStoreEntity>
    private lateinit var agreementData: LoadData<List<OperatorAgreementEntity>>
    /**
     * This flag keeps the opening advert to one display per fragment instance, although initData
     * runs on every refresh.
     */
    private var isShowOpenAdvert = false
    /**
     * Holds the latest home response; the notice Runnable reads it on each tick.
     */
    private var data: HomeEntity? = null

    private fun initData(data: HomeEntity) {
        this.data = data
        // Pending ticks are cancelled before the data is inspected, so at most one rotation chain
        // runs. Empty messages leave it stopped and hide the notice bar.
        handler.removeCallbacks(this.run)
        if (data.messageList.isNullOrEmpty()) {
            requireView().layout_notify.visibility = View.GONE
        } else {
            requireView().layout_notify.visibility = View.VISIBLE
            handler.post(this.run)
        }

        requireView().viewPager.apply {
            // A new adapter is created on every refresh. Glide's fallback shows the gray color
            // when the cover URL is null, and error covers failed loads.
            adapter = object : _BasePagerAdapter<HomeEntity.BannerAdvert>(R.layout.item_page_image, data.bannerAdvertList) {
                override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: HomeEntity.BannerAdvert) {
                    (holder.getView<View>(R.id.iv_image) as ImageView).run {
                        Glide.with(this)
                                .load(item.adFrontCoverImage?.refererUrl())
                                .error(R.color.bg_gray)
                                .placeholder(R.color.bg_gray)
                                .fallback(R.color.bg_gray)
                                .into(this)
                    }
                    (holder.getView<View>(R.id.iv_image) as ImageView).setOnClickListener { item.clickAdvert(it) }
                }
            }
        }
        // The indicator is bound after the adapter is set so that it reads the new page count.
        requireView().indicatorView.setupWithViewPager(requireView().viewPager)
        // The adapter is still installed for an empty list; only the container is hidden.
        if (data.bannerAdvertList.isNullOrEmpty()) {
            requireView().layout_banner.visibility = View.GONE
        } else {
            requireView().layout_banner.visibility = View.VISIBLE
        }
        if (!isShowOpenAdvert) {
            isShowOpenAdvert = true
            data.openAdvertList?.firstOrNull()?.let {
                // Only the first opening advert is used. The string value returned by isNotice()
                // chooses between the notice dialog and the full-screen dialog.
                if (it.isNotice() == "1") {
                    (activity as MainActivity).showDialog(DialogUtils.getHomeNotify(requireActivity(), it))
                } else {
                    (activity as MainActivity).showDialog(DialogUtils.getHomeScreen(requireActivity(), data.openAdvertList!!.first()))
                }
            }
        }
    }

    /**
     * Each of the three layout_1x ids opens OutQuotaActivity and each of the three layout_2x ids
     * opens QuotaInfoActivity. tv_share starts the store QR request instead of opening a page.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_more ->
                (activity as MainActivity).goPage(2)
            R.id.tv_level ->
                Intents.internalStartActivity(this@HomeFragment, LevelInfoActivity::class.java)
            R.id.layout_11 -> Intents.internalStartActivity(this@HomeFragment, OutQuotaActivity::class.java)
            R.id.layout_12 -> Intents.internalStartActivity(this@HomeFragment, OutQuotaActivity::class.java)
            R.id.layout_13 -> Intents.internalStartActivity(this@HomeFragment, OutQuotaActivity::class.java)
            R.id.layout_21 -> Intents.internalStartActivity(this@HomeFragment, QuotaInfoActivity::class.java)
            R.id.layout_22 -> Intents.internalStartActivity(this@HomeFragment, QuotaInfoActivity::class.java)
            R.id.layout_23 -> Intents.internalStartActivity(this@HomeFragment, QuotaInfoActivity::class.java)
            R.id.tv_share -> {
                qrStoreData._refreshData()
            }
            R.id.layout_qrcodeGet -> Intents.internalStartActivity(this@HomeFragment, QrCodeReceiveActivity::class.java)
            R.id.layout_qrcodeOpen -> Intents.internalStartActivity(this@HomeFragment, QrCodeBillingActivity::class.java)
            R.id.tv_qrcode -> Intents.internalStartActivity(this@HomeFragment, ScanOutboundActivity::class.java)
        }
    }

    override fun __onShowFragment(isFirst: Boolean) {
        // The first show is skipped because the home load chain already reloads quota. Later shows
        // refresh it when logged in.
        if (!isFirst && UserInfoManager.isLogin()) quotaData._refreshData("shopId" to UserInfoManager.getStore()?.id)
    }

    @Subscribe
    fun changeInfo(key: String) {
        if (key == "notify_change_info") {
            UserInfoManager.getStore()?.let { store ->
                requireView().tv_name?.run {
                    text = store.shopNickname ?: store.shopName
                }
                requireView().layout_level.visibility = View.VISIBLE
                requireView().tv_level.text = UserInfoManager.getStore()?.levelName
                // A level name longer than 9 characters, for example one of 10, hides tv_logoName
                // and shows tv_logoName2.
                if ((UserInfoManager.getStore()?.levelName?.length ?: 0) > 9) {
                    requireView().tv_logoName.visibility = View.GONE
                    requireView().tv_logoName2.visibility = View.VISIBLE
                } else {
                    requireView().tv_logoName.visibility = View.VISIBLE
                    requireView().tv_logoName2.visibility = View.GONE
                }

                // Only the store main account sees layout_2 and gets the first data background;
                // other accounts get ic_home_data_bg2.
                if (UserInfoManager.isStoreMainAccount()) {
                    requireView().layout_2.visibility = View.VISIBLE
                    requireView().layout_data.setBackgroundResource(R.drawable.ic_home_data_bg)
                } else {
                    requireView().layout_2.visibility = View.GONE
                    requireView().layout_data.setBackgroundResource(R.drawable.ic_home_data_bg2)
                }
                // When activityType is exactly "2", the second header image is used; every other
                // value, null included, gets the default image.
                if (store.activityType == "2") {
                    requireView().iv_type.setImageResource(R.drawable.ic_home_store_header2)
                } else {
                    requireView().iv_type.setImageResource(R.drawable.ic_home_store_header)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The pending tick is removed before posting again, so repeated resumes never start
        // parallel chains that would speed up the rotation.
        handler.removeCallbacks(this.run)
        handler.post(this.run)
    }

    private var signDialog: Dialog? = null
    override fun onShowFragment(isFirst: Boolean) {
        // The check against true also covers a null signDialog, so agreements load on every show
        // until a dialog exists and whenever it has been closed.
        if (signDialog?.isShowing != true) {
            agreementData._refreshData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Rotation stops while the fragment is paused and is restarted by onResume.
        handler.removeCallbacks(this.run)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 55 is handled; CameraScan parses the scanned
        // text and it is shown as a toast.
        if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            showToast(CameraScan.parseScanResult(data))
        }
    }
}
