/*
 * Shows a list of after-sale refund orders, and each row holds a nested list of its returned
 * goods. onCreate runs initView before initRequest, because the list listener needs the adapter
 * that initView creates. loadData fills the list through SimpleListRequestListener and the
 * pull-to-refresh layout. Row buttons either send a cancel through cancelData, which reloads the
 * list when it completes, or open the logistics upload dialog. Tapping a row or one of its goods
 * opens the detail screen with request code 22, and any RESULT_OK result reloads the list.
 */
package com.syrazo.nestle.ui.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AppAfterListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint

class AppAfterOrderListActivity : BaseActivity() {

    /**
     * Outer list adapter; it is lateinit and must be assigned before initRequest reads it.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<AppAfterListEntity.Item>

    /**
     * Sends a cancel for one refund order, keyed by refundOrderSn; its completion reloads the
     * list.
     */
    lateinit var cancelData: LoadData<Void>
    lateinit var loadData: LoadData<AppAfterListEntity>

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_after_order)

        // Keep this order: initRequest reads adapter, so calling it first would throw an
        // uninitialized lateinit error.
        initView()
        initRequest()
    }

    private fun initRequest() {
        cancelData = LoadData(Api.AppAfterCancel, this)
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@AppAfterOrderListActivity) {
            // Reloads after a cancel so the row's new status and buttons are shown.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                refreshData()
            }

        })

        loadData = LoadData(Api.AppAfterList, this)
        // Links loadData results to the refresh layout and to the adapter built in initView.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<AppAfterListEntity.Item>(R.layout.item_list_app_after_order) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AppAfterListEntity.Item) {
                holder.getView<TextView>(R.id.tv_afterCode).setText("退单编号：${s.refundOrderSn}")
                // When reType is "2" and the status is WAIT_REFUND, isShowUploadLogistics picks
                // the label: true gives awaiting return, false gives awaiting refund. Every other
                // case shows the server's reStatuName.
                if (s.reType == "2" && s.reStatu == "WAIT_REFUND") {
                    if (s.isShowUploadLogistics) {
                        holder.getView<TextView>(R.id.tv_status).setText("待退货")
                    } else {
                        holder.getView<TextView>(R.id.tv_status).setText("待退款")
                    }
                } else {
                    holder.getView<TextView>(R.id.tv_status).setText(s.reStatuName)
                }
                // Passes the order's refundNum and, as a second argument, the first goods item's
                // refundNum, which is null when refundGoodsList is null or empty.
                holder.getView<TextView>(R.id.tv_count).setText("退单数量：${nullOrEmptyHint(s.refundNum, s.refundGoodsList?.firstOrNull()?.refundNum)}")
                // Child stores without buy permission see a masked amount instead of refundAmount.
                if (UserInfoManager.isChildStoreNoBuyPermission()) {
                    holder.getView<TextView>(R.id.tv_price).text = "¥***"
                }else{
                    holder.getView<TextView>(R.id.tv_price).text = "¥${s.refundAmount}"
                }

                // Each bind creates a new inner adapter over this row's refundGoodsList.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AppAfterListEntity.RefundGoods>(R.layout.item_list_after_goods, s.refundGoodsList) {
                    override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: AppAfterListEntity.RefundGoods) {
                        s2.originalOrderDetail?.apply {
                            // Loads only the first entry of the comma-separated goodsImages,
                            // passed through refererUrl. For example, "a.jpg,b.jpg" loads a.jpg. A
                            // null goodsImages gives a null load, which shows the gray fallback.
                            Glide.with(holder2.getView<ImageView>(R.id.iv_image)).load(goodsImages?.split(",")?.firstOrNull()?.let { refererUrl(it) })
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray))
                                    .into(holder2.getView<ImageView>(R.id.iv_image))
                            holder2.getView<TextView>(R.id.tv_name).setText(goodsName)
                            // For goodsType "2" the attribute text is set to empty so a recycled
                            // view does not keep old text. Otherwise it joins attrNames, quantity
                            // with unit, and validity with "；".
                            if (goodsType == "2") {
                                holder2.getView<TextView>(R.id.tv_attr).setText("")
                            } else {
                                holder2.getView<TextView>(R.id.tv_attr).setText(attrNames + "；" + quantity + unit + "；效期 " + termOfValidity)
                            }
                        }
                        // Tapping a goods item opens the same detail screen as the row, using the
                        // outer row's refundOrderSn.
                        holder2.rootView.setOnClickListener {
                            Intents.internalStartActivityForResult(this@AppAfterOrderListActivity, AppAfterOrderDetailActivity::class.java, 22, arrayOf("EXTRA-ID" to s.refundOrderSn))
                        }
                    }
                }
                // The return-logistics button follows isShowUploadLogistics, the same flag that
                // picks the WAIT_REFUND label.
                if (s.isShowUploadLogistics) {
                    holder.getView<View>(R.id.tv_return).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_return).visibility = View.GONE
                }
                // Only WAIT_AUDIT shows the cancel button. A null status becomes "" and falls into
                // the else branch, which hides it.
                when (s.reStatu ?: "") {
                    "REFUND_ING" -> {
                        holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                    }
                    "CLOSE" -> {
                        holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                    }
                    "WAIT_REFUND" -> {
                        holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                    }
                    "WAIT_AUDIT" -> {
                        holder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                    }
                    "FINISH" -> {
                        holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                    }else->{
                        holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                    }
                }

                holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                    // The cancel request is sent only after the user confirms the dialog.
                    DialogUtils.showAlertDialog2(this@AppAfterOrderListActivity, "确认撤掉售后退单吗？", null, "确定") {
                        cancelData._refreshData("refundOrderSn" to s.refundOrderSn)
                    }
                }
                holder.getView<View>(R.id.tv_return).setOnClickListener {
                    // Once the logistics dialog reports back, the list is reloaded through
                    // loadData directly.
                    DialogUtils.showUploadLogistics(this@AppAfterOrderListActivity, s.refundOrderSn, s.refundAmount) {
                        loadData._refreshData()
                    }
                }

                holder.rootView.setOnClickListener { Intents.internalStartActivityForResult(this@AppAfterOrderListActivity, AppAfterOrderDetailActivity::class.java, 22, arrayOf("EXTRA-ID" to s.refundOrderSn)) }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Also called by cancelData's completion handler and after a RESULT_OK return.
     */
    fun refreshData() {
        loadData._refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any screen returning RESULT_OK triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }
}
