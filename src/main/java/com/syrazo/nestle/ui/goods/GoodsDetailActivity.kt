/*
 * Shows one product's detail screen. It reads the SKU, quantity and goods id from the launching
 * intent, requests the goods info, and fills an image pager, coupon and package lists, price,
 * stock, purchase rules and an HTML description. initRequest builds four LoadData requests: the
 * info result drives initData, a cart-add result refreshes the cart badge, and a QR result opens
 * one of two share dialogs. The bottom buttons and the date row open one shared GoodsAttrDialog
 * with a mode number, and its callback runs the matching buy, share, customer-order or cart
 * action. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.OrderConfirmActivity
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.syrazo.nestle.widget.dialog.GoodsAttrDialog
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_goods_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashMap

class GoodsDetailActivity : BaseActivity() {
    /**
     * Created on the first info result and kept afterwards, so its own initData only ever receives
     * that first info.
     */
    private var attrDialog: GoodsAttrDialog? = null
    /**
     * Empty when the intent has no "EXTRA-ID"; sent with the info request and used as the fallback
     * SKU for the comment list.
     */
    private var skuId = "" // 默认规格
    private var quantity: String? = null
    private var goodsId: String? = null //商品Id
    /**
     * Set to the last sku marked isCurrent "1" in the latest info; it is not cleared, so a result
     * with no marked sku keeps the previous spec.
     */
    private var currentSpec: GoodsInfoEntity.Spec? = null
    private lateinit var loadData: LoadData<GoodsInfoEntity>
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>
    private lateinit var addData: LoadData<Void>
    /**
     * Assigned in initRequest during onCreate, which always runs before the onResume that
     * refreshes it.
     */
    lateinit var countData: LoadData<String>
    /**
     * Null until the first info arrives; before then a tv_date tap matches no type test and calls
     * show(2) on a dialog that is still null, so nothing opens.
     */
    var data: GoodsInfoEntity? = null // 数据

    // 页面初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        // The layout must be set before any synthetic view property such as tv_count or webView is
        // touched.
        setContentView(R.layout.activity_goods_detail)
        skuId = intent?.getStringExtra("EXTRA-ID") ?: ""
        goodsId = intent?.getStringExtra("extra_code")
        quantity = intent?.getStringExtra("extra_data")
        // changeInfo is the @Subscribe handler; it stays registered until onDestroy.
        EventBus.getDefault().register(this)
        // Listeners are wired before the first request is sent, so the first result finds the
        // views ready.
        initView()
        initRequest()
    }

    // 初始化网络请求
    private fun initRequest() {
        addData = LoadData<Void>(Api.ShopCarAdd, this)
        // countData is assigned a few lines below, but it is only used in this completion
        // callback, which runs after initRequest has finished.
        addData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                        countData._refreshData()
                        showToast("加入购物车成功")
                    }
                })
        countData = LoadData<String>(Api.ShopCarCount, this)
        countData._setOnLoadingListener(object : SimpleRequestListener<String>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<String>) {
                        // The elvis binds tighter than ==, so null and "0" both hide the badge;
                        // INVISIBLE keeps its space. A result of "3" shows "3".
                        if (result.data ?: "0" == "0") {
                            tv_count.visibility = View.INVISIBLE
                        } else {
                            tv_count.visibility = View.VISIBLE
                            tv_count.text = result.data
                        }
                    }
                })

        qrcodeData = LoadData<WxGoodsEntity>(Api.WxGoodsQR2, this)
        qrcodeData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                        // Mode 3 sends this request through _refreshData and mode 2 through
                        // _loadData, so isRefresh tells which share dialog to open; only the mode
                        // 3 dialog also gets the goods info.
                        if(request.isRefresh){
                            DialogUtils.showShareGoods2(this@GoodsDetailActivity, result.data, this@GoodsDetailActivity.data)
                        }else{
                            DialogUtils.showShareGoods(this@GoodsDetailActivity, result.data)
                        }

                    }
                })

        loadData = LoadData<GoodsInfoEntity>(Api.GoodsInfo, this)
        // LoadingHelper is tied to layout_context, the area it manages while the info loads.
        loadData._setOnLoadingListener(object : LoadingHelper<GoodsInfoEntity>(layout_context, loadData) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsInfoEntity>) {
                        initData(result.data)
                    }
                })
        // quantity and goodsId can be null when the intent lacked those extras.
        loadData._refreshData("skuId" to skuId, "quantity" to quantity, "goodsId" to goodsId)
    }

    // 初始化页面控件
    private fun initView() {
        iv_tax.setOnClickListener(this)
        tv_date.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        layout_car.setOnClickListener(this)
        tv_comment.setOnClickListener(this)
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // A wide viewport with overview mode zooms the description out to fit the screen width.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never starts.
        webView.setOnLongClickListener { true }
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
                val requestHeaders = request.requestHeaders
                // Adds a Referer to the header map the WebView reports for this request.
                requestHeaders?.put("Referer", Constant.BASE_HOST)
                var response: WebResourceResponse? = super.shouldInterceptRequest(view, request)
                // The custom fetch runs only when the default client returns null and the URL
                // starts with "http".
                if (response == null) {
                    val url = request.url.toString()
                    if (url.startsWith("http")) {
                        // Matched by suffix only, so "a.png" is fetched but "a.png?x=1" is not.
                        // The check for "gif" has no dot.
                        if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith("gif")) {
                            try {
                                val conn = URL(request.url.toString()).openConnection() as HttpURLConnection
                                conn.doInput = true
                                // The image is fetched again with a Referer header and streamed
                                // back labelled image/jpeg with status 200, whatever its real
                                // type.
                                conn.addRequestProperty("Referer", Constant.BASE_HOST)
                                conn.connect()
                                response = WebResourceResponse("image/jpeg", "UTF-8", 200, "reasonPhrase", LinkedHashMap<String, String>(), conn.inputStream)
                            } catch (e: Exception) {
                                // On any failure the response stays null and the WebView loads the
                                // URL itself.
                                e.printStackTrace()
                            }
                        }
                    }
                }
                return response
            }
        })

        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY >= 800) {
                if (layout_title.alpha != 1f) {
                    layout_title.alpha = 1f
                }
            } else {
                layout_title.alpha = scrollY * 1f / 800
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Positions are zero-based, so the first page reads "1/N".
                tv_page.text = "${position + 1}/${viewPager.adapter?.count}"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    // 返回数据
    fun initData(info: GoodsInfoEntity) {
        // Stored first so onClick and the share dialog see the newest info.
        data = info
        // Refreshes the unread badge directly, through the same path the event takes.
        changeInfo("notify_change_kefu_message")
        info.attrList?.forEach {
            it.skuList?.forEach { its ->
                if (its.isCurrent == "1") {
                    currentSpec = its
                }
            }
        }
        // The callback re-renders the page with the info the dialog returns, which also updates
        // currentSpec before the action below reads it. That nested initData skips this block
        // because the dialog already exists.
        if (attrDialog == null) {
            attrDialog = GoodsAttrDialog(this)
            attrDialog?.initData(info)
            attrDialog?._setOnCallBackListener { type, _data ->
                initData(_data as GoodsInfoEntity)
                // Modes: 1 buy, 2 share, 3 customer-order share with buyCount, 4 add to cart.
                // org.json's put leaves a key out when its value is null, so a null currentSpec
                // yields an empty object.
                when (type) {
                    1 -> {
                        val array = JSONArray()
                        val obj = JSONObject()
                        obj.put("buyCount", currentSpec?.tempCount)
                        obj.put("goodsId", currentSpec?.goodsId)
                        array.put(obj)
                        // Request code 55 goes to the order confirmation screen, with a JSON array
                        // holding one {buyCount, goodsId} entry.
                        Intents.internalStartActivityForResult(this, OrderConfirmActivity::class.java, 55, "extra_data" to array.toString())
                    }
                    2 -> {
                        qrcodeData._loadData("skuId" to currentSpec?.skuId, "goodsId" to currentSpec?.goodsId, "shareType" to "2")
                    }
                    3 -> {
                        qrcodeData._refreshData("skuId" to currentSpec?.skuId, "goodsId" to currentSpec?.goodsId, "shareType" to "3", "buyCount" to currentSpec?.tempCount)
                    }
                    4 -> {
                        val array = JSONArray()
                        val obj = JSONObject()
                        obj.put("buyCount", currentSpec?.tempCount)
                        // The cart API takes the id under "d2bGoodsId" rather than "goodsId".
                        obj.put("d2bGoodsId", currentSpec?.goodsId)
                        array.put(obj)
                        addData._refreshData("itemList" to array)
                    }
                }
            }
        }
        // goodsImages is comma-separated: "a.jpg,b.jpg" gives two pages and an indicator of "1/2".
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_image, info.goodsImages?.split(",")) {
            override fun bindViewHolder(holder: _ViewsHolder, p1: Int, data: String?) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(data?.let { refererUrl(it) }).into(imageView)
            }
        }
        tv_page.text = "1/${viewPager.adapter?.count}"
        // layout_activeCoupon is shared with the package block below, which runs later and can
        // show it again; it ends up visible if either list has items.
        if (info.couponList.isNullOrEmpty()) {
            layout_activeCoupon.visibility = View.GONE
            layout_coupon.visibility = View.GONE
        } else {
            layout_activeCoupon.visibility = View.VISIBLE
            layout_coupon.visibility = View.VISIBLE
            recyclerViewCoupon.adapter = object : _BaseRecyclerAdapter<GoodsInfoEntity.CouponItem>(R.layout.item_list_goods_coupon, info.couponList) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, data: GoodsInfoEntity.CouponItem) {
                    holder.getView<TextView>(R.id.tv_name).text = data.actRule
                    holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                        DialogUtils.showGoodsCoupon(this@GoodsDetailActivity, info)
                    }
                }
            }
            recyclerViewCoupon.setOnTouchListener { v, event ->
                if (v.id != -1 && event.action == MotionEvent.ACTION_DOWN) {
                    DialogUtils.showGoodsCoupon(this@GoodsDetailActivity, info)
                }
                false
            }
            layout_coupon.setOnClickListener {
                DialogUtils.showGoodsCoupon(this, info)
            }
        }

        if (!info.packageRuleList.isNullOrEmpty()) {
            layout_activeCoupon.visibility = View.VISIBLE
            layout_active.visibility = View.VISIBLE
            recyclerViewActive.adapter = object : _BaseRecyclerAdapter<GoodsInfoEntity.PackageRuleList>(R.layout.item_list_goods_active_coupon, info.packageRuleList) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, data: GoodsInfoEntity.PackageRuleList) {
                    val iv_image = holder.getView<ImageView>(R.id.iv_image)
                    // Only the first comma-separated cover image is shown, cropped with 4 dp
                    // rounded corners.
                    val frontCover = data.frontCoverImage.split(",").firstOrNull()
                    Glide.with(iv_image).load(frontCover?.let { refererUrl(it) }).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(4.dp())))).into(iv_image)
                    holder.getView<TextView>(R.id.tv_name).text = data.packageName
                    holder.getView<TextView>(R.id.tv_market).text = "¥" + data.packageDiscount
                    holder.rootView.setOnClickListener {
                        // Opens the package screen with its rule id and extra_data set to false.
                        Intents.internalStartActivity(this@GoodsDetailActivity, GoodsGroupDetailActivity::class.java, "EXTRA-ID" to data.packageRuleId, "extra_data" to false)
                    }
                }
            }
        } else {
            layout_active.visibility = View.GONE
        }
        // A limit of 0 leaves the purchase-limit clause out of the rule text.
        if (info.buyCountLimit == 0) {
            tv_rule.text = "起购数为${info.buyCountLower}，按${info.buyCountStep}的倍数累加"
        } else {
            tv_rule.text = "起购数为${info.buyCountLower}，限购数量为${info.buyCountLimit}，按${info.buyCountStep}的倍数累加"
        }
        tv_name.text = info.goodsName
        tv_tax.text = "税金预估¥${info.taxes}"

        // Stock of 50 or more shows a generic in-stock label; below that the exact count shows,
        // for example 12.
        if (info.inventoryNumber >= 50) {
            tv_sales.text = "剩余库存 有货"
            tv_sales2.text = "剩余库存 有货"
        } else {
            tv_sales.text = "剩余库存 ${info.inventoryNumber}"
            tv_sales2.text = "剩余库存 ${info.inventoryNumber}"
        }
        // Both stock labels hold the same text; tradeType "1" shows the top one and hides the tax
        // row, and other types show the tax row and the second label.
        if (info.tradeType == "1") {
            layout_tax.visibility = View.GONE
            tv_sales.visibility = View.VISIBLE
            tv_sales2.visibility = View.GONE
        } else {
            layout_tax.visibility = View.VISIBLE
            tv_sales.visibility = View.GONE
            tv_sales2.visibility = View.VISIBLE
        }
        // The same permission test is used in onClick; when it holds, the price is masked and the
        // whole bottom bar is hidden.
        if (info.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
            tv_price.text = _Span.newSpan("¥").setTextSize(18).append("***").setTextSize(18).build()
            layout_bottom.visibility = View.GONE
        } else {
            tv_price.text = formatRMBPrice(info.priceRetail, 18, 18)
        }
        Glide.with(iv_logo).load(info.brandIconUrl?.let { refererUrl(it) }).into(iv_logo)
        var dateText: String? = null
        info.attrList?.forEach {
            it.skuList?.forEach { its ->
                if (its.isCurrent == "1") {
                    // The validity text comes from the same marked sku as currentSpec, so the last
                    // match wins.
                    dateText = "${its.attrNames}， ${its.specName}， ${its.termOfValidity}"
                }
            }
        }
        tv_date.text = dateText ?: "暂无效期"
        tv_goodsSn.text = info.goodsId
        // The description fragment is wrapped with a fixed-scale viewport and a style that shrinks
        // images to the screen width; the base URL is null.
        webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body  style=\"margin:0;padding:0\">${info.goodsDetail}</body></html>", "text/html", "UTF-8", null)
        // goodsType "1" offers cart and buy; other types offer customer ordering and sharing. In
        // both, status "0" shows the delisted state and zero stock shows the out-of-stock state,
        // each with the right button disabled.
        if (info.goodsType == "1") {
            layout_car.visibility = View.VISIBLE
            tv_left.text = "加入购物车"
            tv_left.setOnClickListener {
                attrDialog?.show(4)
            }
            if (info.status == "0") {
                tv_right.isEnabled = false
                tv_right.text = "商品已下架"
            } else {
                if (info.inventoryNumber == 0) {
                    tv_right.isEnabled = false
                    tv_right.text = "缺货"
                } else {
                    tv_right.isEnabled = true
                    tv_right.text = "立即购买"
                    tv_right.setOnClickListener {
                        attrDialog?.show(1)
                    }
                }
            }
        } else {
            tv_left.text = "代客下单"
            // Mode 3 is always enabled here, even when the right button is disabled for status or
            // stock.
            tv_left.setOnClickListener { attrDialog?.show(3) }
            if (info.status == "0") {
                tv_right.isEnabled = false
                tv_right.text = "商品已下架"
            } else {
                if (info.inventoryNumber == 0) {
                    tv_right.isEnabled = false
                    tv_right.text = "缺货"
                } else {
                    tv_right.isEnabled = true
                    tv_right.text = "分享"
                    tv_right.setOnClickListener {
                        attrDialog?.show(2)
                    }
                }
            }
        }
    }

    // 页面点击事件
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_service -> {
                QiYu.openServiceActivityForGoods(this, data)
            }
            R.id.layout_car -> {
                // Request code 22 opens the cart.
                Intents.internalStartActivityForResult(this, ShopCarActivity::class.java, 22)
            }
            R.id.tv_date -> {
                // Mirrors the price masking in initData, so users without purchase permission get
                // a toast instead of the spec dialog.
                if (data?.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                    showToast("暂无采购权限")
                } else
                    if (data?.goodsType == "1") attrDialog?.show(1) else attrDialog?.show(2)
            }
            R.id.iv_tax -> {
                DialogUtils.showTaxHint(this)
            }
            // The comments of the spec shown, else of the SKU this screen was opened with.
            R.id.tv_comment -> {
                Intents.internalStartActivity(this, GoodsCommentListActivity::class.java, "EXTRA-ID" to (currentSpec?.skuId ?: skuId))
            }
        }
    }

    // 页面生命周期操作
    override fun onResume() {
        super.onResume()
        // Refreshes the cart badge each time the screen returns, for example after the cart screen
        // closes.
        countData._refreshData()
    }

    // 未读消息数监听
    @Subscribe
    fun changeInfo(str: String) {
        if (str == "notify_change_kefu_message") {
            if (QiYu.getUnreadCount() > 0) {
                tv_unReadCount.visibility = View.VISIBLE
                tv_unReadCount.text = "${QiYu.getUnreadCount()}"
            } else {
                tv_unReadCount.visibility = View.GONE
            }
        }
    }

    // 页面生命周期操作
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
}
