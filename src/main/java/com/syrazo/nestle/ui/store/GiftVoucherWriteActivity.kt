/*
 * Lets a store user redeem gift vouchers by a typed or scanned code, and lists past redemptions.
 * onCreate builds the views before the requests because initRequest hands the adapter made in
 * initView to the history list listener. A submit posts the code through submitData, and the
 * response code picks either a success alert or the shared GiftWriteDialog in mode "1" or "2".
 * Each completed submit then clears the field and reloads the history through loadData. The dialog
 * callback and a successful return from the detail screen also reload the history, while a scan
 * only fills the field and leaves submitting to the user.
 */
package com.syrazo.nestle.ui.store

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.TextKeyListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GiftWriteEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.syrazo.nestle.widget.dialog.GiftWriteDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

class GiftVoucherWriteActivity : BaseActivity() {

    /**
     * Rows of redemption history. It is built in initView and shared with the list listener, so it
     * must exist before initRequest runs.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<ShopWriteHistoryEntity.Item>
    /**
     * Posts one redemption code to Api.GiftWrite; its response handling lives in initRequest.
     */
    private lateinit var submitData: LoadData<GiftWriteEntity>
    /**
     * Paged history loader, reloaded after submits, dialog actions and detail-screen returns.
     */
    lateinit var loadData: LoadData<ShopWriteHistoryEntity>
    /**
     * One dialog instance serves both submit responses and history rows, so setData must be called
     * before each show.
     */
    lateinit var dialog: GiftWriteDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_gift_voucher_write)
        initView()
        // Must follow initView, or reading the uninitialised adapter throws.
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.GiftWrite, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<GiftWriteEntity>(this, false) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<GiftWriteEntity>) {
                    // Read before the field is cleared below, so the dialog receives the code that
                    // was actually submitted.
                    val code = findViewById<EditText>(R.id.edit_code).text.toString()
                    result.data?.apply {
                        // For example, "2" opens the dialog in mode "1" and "3" opens it in mode
                        // "2". Any other value, or null data, shows nothing, but the field is
                        // still cleared and the history reloaded.
                        when (this.code) {
                            "1" -> DialogUtils.showAlertDialog3(this@GiftVoucherWriteActivity, "核销成功\n${this.msg}")
                            "2" -> {
                                dialog.setData(this.id, code, "1")
                                dialog.show()
                            }
                            "3" -> {
                                dialog.setData(this.id, code, "2")
                                dialog.show()
                            }
                        }
                    }
                    // Runs on every completion, whatever the response code was.
                    findViewById<EditText>(R.id.edit_code).setText("")
                    findViewById<EditText>(R.id.edit_code).clearFocus()
                    loadData._reLoadData(true)
                }

                // Shows an alert only when there is a message; the superclass handling runs first
                // in every case.
                override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<GiftWriteEntity>?, actionError: Boolean, message: String?) {
                    super.onLoadError(api, request, result, actionError, message)
                    if (!message.isNullOrEmpty()) {
                        DialogUtils.showAlertDialog3(this@GiftVoucherWriteActivity, message)
                    }
                }
            })
        loadData = LoadData(Api.GiftWriteHistory, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter)
        )
        // Initial history load.
        loadData._refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_QRCode).setOnClickListener(this)
        // The code field only accepts typing while focused and is ellipsized otherwise
        findViewById<EditText>(R.id.edit_code).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<EditText>(R.id.edit_code).ellipsize = null
                findViewById<EditText>(R.id.edit_code).keyListener =
                    TextKeyListener(TextKeyListener.Capitalize.NONE, false)
            } else {
                findViewById<EditText>(R.id.edit_code).keyListener = null
                findViewById<EditText>(R.id.edit_code).ellipsize = TextUtils.TruncateAt.END
            }
        }
        // Puts the field in its unfocused state from the start, since the focus listener only runs
        // when focus changes.
        findViewById<EditText>(R.id.edit_code).keyListener = null
        findViewById<EditText>(R.id.edit_code).ellipsize = TextUtils.TruncateAt.END
        dialog = GiftWriteDialog(this)
        // Any dialog action refreshes the history so the row statuses match the server.
        dialog._setOnCallBackListener { _, _ ->
            loadData._reLoadData(true)
        }
        adapter = object : _BaseRecyclerAdapter<ShopWriteHistoryEntity.Item>(R.layout.item_list_gift_voucher) {
            override fun onBindEmptyViewHolder(viewHolder: _ViewHolder) {
                // Reuses the name view to show the empty-list message.
                viewHolder.getView<TextView>(R.id.tv_name).text = "暂无礼品券核销记录"
            }

            override fun bindViewHolder(viewHolder: _ViewHolder, itemType: Int, item: ShopWriteHistoryEntity.Item) {
                viewHolder.getView<ImageView>(R.id.iv_image).also {
                    // The image is centre-cropped with corners rounded by 10.dp().
                    Glide.with(it).load(item.giftImg?.refererUrl()).apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(), RoundedCorners(10.dp())
                            )
                        )
                    ).into(it)
                }
                viewHolder.getView<TextView>(R.id.tv_name).text = item.voucherName
                viewHolder.getView<TextView>(R.id.tv_code).text = "兑换码：${item.redeemCode}"
                viewHolder.getView<TextView>(R.id.tv_date).text = "核销时间：${item.verifyDate}"
                // Rows whose sendStatus is "1" or "2" never show tools. Otherwise tools show only
                // when writeOffType is "2", and deliveryType picks the label. For example,
                // sendStatus "0", writeOffType "2" and deliveryType "3" gives a visible button
                // labelled 会员提货.
                if (item.sendStatus == "1" || item.sendStatus == "2") {
                    viewHolder.getView<View>(R.id.layout_tools).visibility = View.GONE
                } else {
                    if (item.writeOffType == "2") {
                        viewHolder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                        if (item.deliveryType == "1") {
                            viewHolder.getView<TextView>(R.id.tv_confirm).text = "快递发货"
                        } else {
                            viewHolder.getView<TextView>(R.id.tv_confirm).text = "会员提货"
                        }
                    } else {
                        viewHolder.getView<View>(R.id.layout_tools).visibility = View.GONE
                    }
                }
                // The listener is set even when the tools are hidden. Rebinding replaces it, so a
                // recycled row always acts on its current item.
                viewHolder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                    dialog.setData(item)
                    dialog.show()
                }
                // Request code 22 makes a RESULT_OK return reload the history in onActivityResult.
                viewHolder.rootView.setOnClickListener {
                    Intents.internalStartActivityForResult(
                        this@GiftVoucherWriteActivity,
                        GiftVoucherDetailActivity::class.java,
                        22,
                        arrayOf("EXTRA-ID" to item.id)
                    )
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

        }.also {
            findViewById<RecyclerView>(R.id.recyclerView).adapter = it
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            // Request code 55 marks the scanner result that is handled in onActivityResult.
            R.id.iv_QRCode -> Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 55, arrayOf())
            R.id.tv_confirm -> {
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                // Only an empty field is rejected; a code of blanks is still sent.
                if (code.isEmpty()) {
                    showToast("核销码不能为空")
                    return
                }
                // The code goes out as the "code" parameter.
                submitData._refreshData("code" to code)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for both request codes.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                22 -> loadData._reLoadData(true)
                55 -> {
                    // Reads the scanned text from the returned intent.
                    val qrCode = CameraScan.parseScanResult(data)
                    findViewById<EditText>(R.id.edit_code).setText(qrCode)
                    // Clearing focus keeps the field ellipsized and uneditable. The scanned code
                    // is not submitted until tv_confirm is tapped.
                    findViewById<EditText>(R.id.edit_code).clearFocus()
                }
            }
        }
    }

}
