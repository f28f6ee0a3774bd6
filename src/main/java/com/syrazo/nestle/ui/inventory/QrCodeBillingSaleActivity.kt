/*
 * Scans product can QR codes for one member, checks them with the server and shows a live preview
 * of the sale before submitting it. The screen loads a first preview with an empty code list.
 * After that, every change triggers a full preview reload with the complete current code list and
 * activity fields, and initData redraws the screen from the answer: a new scan, a deleted activity
 * or a newly chosen activity. Those fields are kept in the mutable param object. The confirm
 * button sends the codes currently shown to the sale endpoint and closes the screen with RESULT_OK
 * on success.
 */
package com.syrazo.nestle.ui.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.QRGoodsCodeEntity
import com.syrazo.nestle.entity.ScanSalesPreviewEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Dates
import com.selsaza.core.utils._Strings
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.kotlin.Intents
import org.json.JSONArray

/**库存动销*/
class QrCodeBillingSaleActivity : BaseActivity() {

    /**
     * Request context decoded from the launching intent. The activity and card fields are vars
     * because the delete and modify flows overwrite them. The member, terminal and coordinates
     * stay fixed for the screen's lifetime.
     */
    data class Params(
        var activityCode: String?,
        var activityName: String?,
        var activityType: String?,//活动类型
        var cardId: String?,
        var cardName: String?,
        val memberWyethUnionId: String?,//会员id
        val terminalCode: String?,
        val latitude: Double,
        val longitude: Double,
    )

    /**
     * Read by every request builder, so it must be assigned in onCreate before initRequest runs.
     */
    lateinit var param: Params
    /**
     * Last preview received, or null before the first one. While it is null, the scan check in
     * onClick sees no error and allows scanning.
     */
    private var data: ScanSalesPreviewEntity? = null
    private lateinit var loadData: LoadData<ScanSalesPreviewEntity>
    private lateinit var qrCodeData: LoadData<List<QRGoodsCodeEntity>>
    private lateinit var submitData: LoadData<Void>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_sales)
        // Throws when the "extra_data" extra is missing, blank or parses to null, so callers must
        // always pass a JSON-encoded Params.
        param =
            intent?.getStringExtra("extra_data")?.takeIf { it.isNotBlank() }?.let { Gson().fromJson(it, Params::class.java) }!!
        // initView runs first so that adapter is assigned before any request callback can reach
        // initData.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Validates one scanned code. The server answers with a list in which each entry carries
        // its own errorMsg.
        qrCodeData = LoadData(Api.ScanSalesQrCode, this)
        qrCodeData._setOnLoadingListener(object :
            SimpleProgressRequestListener<List<QRGoodsCodeEntity>>(this@QrCodeBillingSaleActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<QRGoodsCodeEntity>>) {
                val validList: MutableList<QRGoodsCodeEntity> = mutableListOf()
                val inValidList: MutableList<QRGoodsCodeEntity> = mutableListOf()
                // Entries with an empty errorMsg are accepted; any other entry is rejected and
                // only reported.
                result.data.forEach {
                    if (it.errorMsg.isNullOrEmpty()) {
                        validList.add(it)
                    } else {
                        inValidList.add(it)
                    }
                }
                if (validList.isNotEmpty()) {
                    // The preview is re-requested with every code already shown plus the newly
                    // accepted ones. For example, 2 codes on screen and 1 valid scan send 3 codes.
                    // Nothing here removes a code that is already listed.
                    val qrs = JSONArray()
                    adapter.listData.forEach { goods ->
                        goods.qrCodeList?.forEach {
                            qrs.put(it)
                        }
                    }
                    validList.forEach {
                        qrs.put(it.qrCode)
                    }
                    refreshData(qrs)
                }
                // Rejected codes are joined as "code:message" pairs into a single toast. Accepted
                // codes from the same answer are still added.
                if (inValidList.isNotEmpty()) {
                    showToast(inValidList.joinToString(",") {
                        "${it.qrCode}:${it.errorMsg}"
                    })
                }
            }
        })
        // Final submission. On success it shows the server message, returns RESULT_OK and closes
        // the screen.
        submitData = LoadData(Api.ScanSales, this)
        submitData._setOnLoadingListener(object :
            SimpleProgressRequestListener<Void>(this@QrCodeBillingSaleActivity) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Loader reused by refreshData for every preview after the first one. Its results go
        // through the same initData path.
        loadData = LoadData<ScanSalesPreviewEntity>(Api.ScanSalesPreview, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<ScanSalesPreviewEntity>(this@QrCodeBillingSaleActivity) {

                override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<ScanSalesPreviewEntity>
                ) {
                    initData(result.data)
                }
            })
        }
        // A separate loader makes the initial request. Its LoadingHelper is tied to layout_context
        // and also receives loadData.
        LoadData<ScanSalesPreviewEntity>(Api.ScanSalesPreview, this).apply {
            _setOnLoadingListener(object :
                LoadingHelper<ScanSalesPreviewEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<ScanSalesPreviewEntity>) {
                    initData(result.data)
                }
            })
            // The first preview always sends an empty code list, so the goods section starts from
            // whatever the server returns for no codes.
            _loadData(
                "activityCode" to param.activityCode,
                "activityName" to param.activityName,
                "activityType" to param.activityType,
                "cardId" to param.cardId,
                "cardName" to param.cardName,
                "latitude" to param.latitude,
                "longitude" to param.longitude,
                "memberWyethUnionId" to param.memberWyethUnionId,
                "qrCodeList" to JSONArray()
            )
        }
    }

    /**
     * Rebuilds the preview from the current param fields and the complete code list given. The
     * caller must pass every code that should remain, not just the new ones.
     */
    fun refreshData(qrCodeList: JSONArray) {
        loadData._loadData(
            "activityCode" to param.activityCode,
            "activityName" to param.activityName,
            "activityType" to param.activityType,
            "cardId" to param.cardId,
            "cardName" to param.cardName,
            "latitude" to param.latitude,
            "longitude" to param.longitude,
            "memberWyethUnionId" to param.memberWyethUnionId,
            "qrCodeList" to qrCodeList
        )
    }

    private fun initView() {
        findViewById<_LinearLayout>(R.id.layout_scan).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_modify).setOnClickListener(this)
        // Outer list of goods. Each row holds a nested list of that product's codes, and each code
        // has a delete icon.
        adapter = object : _BaseRecyclerAdapter<ScanSalesPreviewEntity.Goods>(R.layout.item_list_inbound_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ScanSalesPreviewEntity.Goods) {
                holder.getView<TextView>(R.id.tv_name).text = s.skuName
                val view: RecyclerView = holder.getView(R.id.recyclerView)
                view.adapter = object : _BaseRecyclerAdapter<String>(
                    R.layout.item_list_text_del,
                    s.qrCodeList
                ) {
                    override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: String) {
                        holder2.getView<TextView>(R.id.tv_name).text = s2
                        val view2 = holder2.getView<View>(R.id.iv_del)
                        // Deleting a code only updates the local lists. When a product's last code
                        // goes, the product row is removed; when the last product goes, the goods
                        // section is hidden. Later refreshes and the confirm button read
                        // adapter.listData, so the removal carries into them.
                        view2.setOnClickListener {
                            _removeItemToUpdate(s2)
                            if (listData.isNullOrEmpty()) {
                                adapter._removeItemToUpdate(s)
                                if (adapter.listData.isNullOrEmpty()) {
                                    findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    lateinit var adapter: _BaseRecyclerAdapter<ScanSalesPreviewEntity.Goods>

    fun initData(data: ScanSalesPreviewEntity) {
        this.data = data
        if (data.errorMsg.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_error).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_confirm).isEnabled = false
            findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error).text = data.errorMsg
        }
        // The adapter content is always replaced by the server's goods list, so the server's
        // answer is what the screen shows.
        adapter._setItemToUpdate(data.goodsList)
        if (data.goodsList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
            findViewById<TextView>(R.id.tv_confirm).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_confirm).isEnabled = data.errorMsg.isNullOrEmpty()
            findViewById<LinearLayout>(R.id.layout_goods).visibility = View.VISIBLE
        }
        data.memberInfo?.apply {
            val name = nickName ?: ""
            // Masks the middle of the nickname, keeping two characters at an end whose character is above U+C350
            findViewById<TextView>(R.id.tv_name).text = when (name.length) {
                0, 1 -> {
                    name
                }

                // A two-character name such as "AB" becomes "A*".
                2 -> {
                    name.take(1) + "*"
                }

                else -> {
                    // For a longer name whose end characters are both at or below the threshold,
                    // only one character is kept at each end: "Alice" becomes "A*e".
                    val first = name.take(1)
                    val firstSize = if (first.toCharArray().first().code > 0xc350) {
                        name.take(2)
                    } else first
                    val end = name.takeLast(1)
                    val endSize = if (end.toCharArray().first().code > 0xc350) {
                        name.takeLast(2)
                    } else end
                    "$firstSize*$endSize"
                }
            }
            findViewById<TextView>(R.id.tv_info).text =
                "宝宝生日：${_Dates.formatDateToDate(
                    babyBirthday ?: "",
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd"
                )}\n手机号码：${phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: ""}"
        }
        // The activity name takes priority over the card name. The gift section is hidden only
        // when both are empty.
        if (!param.activityName.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_gift).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_activeName).text = param.activityName
        } else if (!param.cardName.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_gift).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_activeName).text = param.cardName
        } else {
            findViewById<LinearLayout>(R.id.layout_gift).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_errorMessage).text = data.prizeInfo?.useActivity?.errorMsg
        // Sums the code counts across all products. For example, products holding 2 and 3 codes
        // show a total of 5.
        findViewById<TextView>(R.id.tv_count).text =
            "总数：${data.goodsList?.let { it.map { goods -> goods.qrCodeList?.size ?: 0 }.sum() }}"
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_scan -> {
                // Scanning is blocked while the last preview carries an error, and that error is
                // shown instead.
                if (!data?.errorMsg.isNullOrEmpty()) {
                    showToast(data!!.errorMsg!!)
                    return
                }
                Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 22, arrayOf())
            }

            R.id.tv_confirm -> {
                // Collects every code still shown on screen; these are exactly what gets
                // submitted.
                val goodList = JSONArray().apply {
                    adapter.listData.forEach { goods ->
                        goods.qrCodeList.forEach {
                            put(it)
                        }
                    }
                }
                // With no codes shown, the submission is refused with a prompt to scan.
                if (goodList.length() == 0) {
                    showToast("请扫描销售商品罐码")
                    return
                }
                submitData._refreshData(
                    "activityCode" to param?.activityCode,
                    "activityName" to param?.activityName,
                    "activityType" to param.activityType,
                    "cardId" to param.cardId,
                    "cardName" to param.cardName,
                    "latitude" to param.latitude,
                    "longitude" to param.longitude,
                    "memberWyethUnionId" to param.memberWyethUnionId,
                    "qrCodeList" to goodList
                )
            }

            R.id.tv_delete -> {
                DialogUtils.showAlertDialog2(
                    this,
                    "确定删除【${param.activityName ?: param.cardName}】活动吗？"
                ) {
                    // After the dialog is confirmed, all activity and card fields are cleared. The
                    // preview is then reloaded with the same codes so the server recalculates
                    // without an activity.
                    param.apply {
                        cardId = null
                        cardName = null
                        activityName = null
                        activityCode = null
                        activityType = null
                    }
                    refreshData(JSONArray().apply {
                        adapter.listData.forEach {
                            it.qrCodeList?.forEach {
                                put(it)
                            }
                        }
                    })
                }
            }

            R.id.tv_modify -> {
                // Opens activity selection for the same member and terminal. Its result returns
                // under request code 33.
                Intents.internalStartActivityForResult(
                    this,
                    QrCodeBillingActivesActivity::class.java,
                    33,
                    arrayOf(
                        "EXTRA-ID" to param?.memberWyethUnionId,
                        "extra_code" to param?.terminalCode,
                        "extra_mode" to true
                    )
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored for both request codes.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    22 -> {
                        // Request code 22 is the scanner launched from layout_scan. A null or
                        // empty parse result shows a prompt and sends no request.
                        val scan = CameraScan.parseScanResult(data)
                        val qrCode = Utils.parseQrCode(scan)
                        if (qrCode.isNullOrEmpty()) {
                            showToast("请扫商品罐码")

                            return
                        }
                        qrCodeData._refreshData(
                            "code" to qrCode
                        )
                    }

                    33 -> {
                        // Request code 33 is the activity picker. If its intent is null or lacks
                        // an extra, that field becomes null, which has the same effect as deleting
                        // the activity.
                        val activityCode = data?.getStringExtra("activityCode")
                        val activityName = data?.getStringExtra("activityName")
                        val activityType = data?.getStringExtra("activityType")
                        val cardId = data?.getStringExtra("cardId")
                        val cardName = data?.getStringExtra("cardName")
                        param.apply {
                            this.activityCode = activityCode
                            this.activityName = activityName
                            this.activityType = activityType
                            this.cardName = cardName
                            this.cardId = cardId
                        }
                        // As in the delete flow, the codes already shown are resent so that only
                        // the activity part of the preview changes.
                        refreshData(JSONArray().apply {
                            adapter.listData.forEach {
                                it.qrCodeList?.forEach {
                                    put(it)
                                }
                            }
                        })
                    }
                }
            }
        }
    }
}
