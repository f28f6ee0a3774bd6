/*
 * Shows a stock summary screen with incoming, outbound, theoretical and verified counts, days of
 * stock, and a line chart drawn by a local HTML page inside a WebView. The date, store and goods
 * dialogs each store a filter in a field and call refreshData. refreshData turns those fields into
 * request parameters and reloads through loadData. Its completion callback passes the result to
 * initData, which fills the text views and pushes four parallel lists into the page's setData
 * script. The chart page is loaded only once per view; later results call setData directly.
 */
package com.syrazo.nestle.ui.store

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.PopupWindow
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.PurchaseDataEntity
import com.syrazo.nestle.entity.PurchaseGoodsEntity
import com.syrazo.nestle.entity.StoreListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.formatBigIntValue
import com.syrazo.nestle.widget.dialog.DateSelectDialog2
import com.syrazo.nestle.widget.dialog.PurchaseCheckDialog
import com.syrazo.nestle.widget.dialog.SelectGoodsDialog
import com.syrazo.nestle.widget.dialog.SelectStoreDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.toJsonString
import kotlinx.android.synthetic.main.fragment_purchase_total.*

/**
 * 进销存总表
 */
class PurchaseTotalFragment : BaseFragment(), View.OnClickListener {

    // All four dialogs are built in initView, and their callbacks only fire after the user opens
    // them from onClick.
    private lateinit var storeDialog: SelectStoreDialog
    private lateinit var checkDialog: PurchaseCheckDialog// 盘点
    private lateinit var goodsDialog: SelectGoodsDialog
    private lateinit var dateDialog: DateSelectDialog2
    // Assigned in initRequest; any refreshData call before that would fail on the uninitialized
    // lateinit.
    private lateinit var loadData: LoadData<PurchaseDataEntity>
    // Day strings from the date dialog; null means no range, which also picks the chart source in
    // initData.
    private var startTime: String? = null
    private var endTime: String? = null
    // Null is the "全部门店" choice.
    private var storeId: String? = null
    // Null means no goods filter; skuId for the request is read from it.
    private var goods: PurchaseGoodsEntity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_purchase_total, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so the dialogs, WebView settings and isFirst are ready before
        // initRequest triggers the first load.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<PurchaseDataEntity>(Api.PurchaseData, this)
        loadData._setOnLoadingListener(object : LoadingHelper<PurchaseDataEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<PurchaseDataEntity>) {
                // Throws if a completed result carries no data.
                val data = result.data!!
                initData(data)
            }

            override fun __onError(
                errorView: View?,
                request: HttpRequest?,
                data: IHttpResult<PurchaseDataEntity>?,
                isAPIError: Boolean,
                errorMessage: String?
            ) {
                super.__onError(errorView, request, data, isAPIError, errorMessage)
                // After the base helper handles the error view, the message is also shown as a
                // toast.
                showToast(errorMessage)
            }
        })
        // First load, with every filter still unset.
        refreshData()
    }

    private fun initView() {
        tv_date.setOnClickListener(this)
        tv_goods.setOnClickListener(this)
        tv_store.setOnClickListener(this)
        iv_check.setOnClickListener(this)
        layout_hint.setOnClickListener(this)
        layout_hint2.setOnClickListener(this)

        val settings = webView.getSettings()
        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        settings.javaScriptEnabled = true

        dateDialog = DateSelectDialog2(requireActivity())
        dateDialog._setOnCallBackListener { _, value ->
            value as Array<String>
            startTime = value[0]
            endTime = value[1]
            if (startTime.isNullOrEmpty() && endTime.isNullOrEmpty()) {
                tv_date.text = ""
                refreshData()
            } else {
                // Dashes in both days become dots in the label, joined by "~".
                tv_date.text = "$startTime~$endTime".replace("-", ".")
                refreshData()
            }

        }

        storeDialog = SelectStoreDialog(requireActivity())
        storeDialog._setOnCallBackListener { _, value ->
            val store = value as? StoreListEntity
            if (store == null) {
                tv_store.text = "全部门店"
                storeId = null
            } else {
                // The label reads as "[id]shopName".
                tv_store.text = "[" + store.id + "]" + store.shopName
                storeId = store.id
            }
            refreshData()
        }

        //盘点数
        checkDialog = PurchaseCheckDialog(requireActivity())
        // The check dialog's value is ignored; a callback only triggers a reload.
        checkDialog._setOnCallBackListener { _, _ ->
            refreshData()
        }

        goodsDialog = SelectGoodsDialog(requireActivity())
        goodsDialog._setOnCallBackListener { _, value ->
            goods = value as? PurchaseGoodsEntity
            tv_goods.text = goods?.skuName
            refreshData()
        }
        // The store selector is shown only when the current user's store has shopType "1".
        if (UserInfoManager.store?.shopType == "1") {
            layout_store.visibility = View.VISIBLE
        } else {
            layout_store.visibility = View.GONE
        }
        // Reset for each new view so its fresh WebView loads the chart page again.
        isFirst = true
    }

    // Stays true until the chart page's onPageFinished has run once.
    var isFirst = true
    @SuppressLint("SetTextI18n")
    fun initData(data: PurchaseDataEntity) {
        tv_in.text = formatBigIntValue(data.incomingQuantity)
        tv_out.text = formatBigIntValue(data.outboundVolume)
        tv_count.text = formatBigIntValue(data.theoreticalInventory)
        // Verified stock falls back to theoretical stock when it is missing or "0".
        if (data.verifyInventory.isNullOrEmpty() || data.verifyInventory == "0") {
            tv_checkCount.text = formatBigIntValue(data.theoreticalInventory)
        } else {
            tv_checkCount.text = formatBigIntValue(data.verifyInventory)
        }
        tv_day.text = data.inventoryDays.toString()
        // Inclusive range: 15 and 60 show green, while 14 or 61 show red.
        if (data.inventoryDays in 15..60) tv_day.setTextColor(Color.parseColor("#119A87"))
        else tv_day.setTextColor(Color.parseColor("#C90132"))
        // Parallel lists with one entry per chart point: x labels, incoming, outbound and
        // theoretical stock.
        val xArr = ArrayList<String>()
        val arr1 = ArrayList<Int>()
        val arr2 = ArrayList<Int>()
        val arr3 = ArrayList<Int>()
        // Only null counts as unset here, so empty strings left by clearing the date dialog still
        // select this branch.
        if (startTime != null || endTime != null) {
            // With a range, the paged per-record list is used when it has items; otherwise the
            // month list is used.
            if (data.page != null && !data.page?.pageList.isNullOrEmpty()) {
                data.page?.pageList?.let {
                    for (obj in it) {
                        xArr.add(obj.createTime)
                        arr1.add(obj.incomingQuantity)
                        arr2.add(obj.outboundVolume)
                        arr3.add(obj.theoreticalInventory)
                    }
                }
            } else if (data.monthDataList != null) {
                data.monthDataList?.let {
                    for (obj in it) {
                        xArr.add(obj.month)
                        arr1.add(obj.incomingQuantity)
                        arr2.add(obj.outboundVolume)
                        arr3.add(obj.theoreticalInventory)
                    }
                }
            }
        } else if (data.monthDataList != null) {
            data.monthDataList?.let {
                for (obj in it) {
                    xArr.add(obj.month)
                    arr1.add(obj.incomingQuantity)
                    arr2.add(obj.outboundVolume)
                    arr3.add(obj.theoreticalInventory)
                }
            }
        }

        // The first call loads the page from assets and sends data from onPageFinished, using the
        // lists captured by this call.
        if (isFirst) {
            webView.loadUrl("file:///android_asset/line.html")
            webView.setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Cleared only when loading finishes, so another initData before then loads
                    // the page again and replaces the client.
                    isFirst = false
                    // Skips the script call once the fragment is detached.
                    if (isDetached) return
                    // Double quotes in the label JSON are swapped for single quotes, so the labels
                    // appear as single-quoted literals inside the javascript: URL.
                    webView?.loadUrl("javascript:setData(${toJsonString(xArr)?.replace("\"", "'")},${toJsonString(arr1)},${toJsonString(arr2)},${toJsonString(arr3)})")
                }
            });
        } else {
            webView.loadUrl("javascript:setData(${toJsonString(xArr)?.replace("\"", "'")},${toJsonString(arr1)},${toJsonString(arr2)},${toJsonString(arr3)})")
        }
    }

    private fun refreshData() {
        // Local copies keep the fields as bare days; appending 00:00:00 and 23:59:59 makes the
        // range cover both end days in full.
        var startTime = startTime
        var endTime = endTime
        if (!startTime.isNullOrEmpty()) startTime = "$startTime 00:00:00"
        if (!endTime.isNullOrEmpty()) endTime = "$endTime 23:59:59"
        // Each pair is passed even when its value is null.
        loadData._refreshData(
            "skuId" to goods?.skuId,
            "startDate" to startTime,
            "endDate" to endTime,
            "shopId" to storeId
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_store -> {
                storeDialog.showDialog()
            }

            R.id.iv_check -> {
                checkDialog.showDialog()
            }

            R.id.tv_date -> {
                dateDialog.show()
            }

            R.id.layout_hint -> {
                val view = ImageView(requireActivity())
                view.setImageResource(R.drawable.ic_tip_2)
                // A new popup is created on each click, 176dp wide, shown 80dp left and 5dp up
                // from tv_hint.
                val mPopWindow = PopupWindow(view, dp(176), ViewGroup.LayoutParams.WRAP_CONTENT, false)
                mPopWindow.isOutsideTouchable = true
                mPopWindow.showAsDropDown(tv_hint, -dp(80), -dp(5))
            }

            R.id.layout_hint2 -> {
                val view = ImageView(requireActivity())
                view.setImageResource(R.drawable.ic_tip_3)
                // Same pattern as the first hint, but 276dp wide and shifted 130dp left of
                // tv_hint2.
                val mPopWindow = PopupWindow(view, dp(276), ViewGroup.LayoutParams.WRAP_CONTENT, false)
                mPopWindow.isOutsideTouchable = true
                mPopWindow.showAsDropDown(tv_hint2, -dp(130), -dp(5))

            }

            R.id.tv_goods -> {
                goodsDialog.showDialog()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Looks up the WebView through the fragment's view and destroys it when the view is torn
        // down.
        view?.findViewById<WebView>(R.id.webView)?.destroy()
    }
}
