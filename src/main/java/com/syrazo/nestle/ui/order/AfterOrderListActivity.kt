/*
 * Shows the user's refund orders in a pull-to-refresh list, each row holding a nested list of its
 * refunded goods. initView builds the adapter first because initRequest passes it, with the
 * refresh layout and the loader, to SimpleListRequestListener, which fills the list from AfterList
 * responses. Tapping a row or one of its goods opens AfterOrderDetailActivity for that refund
 * order, and an OK result from there reloads the list.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.os.Bundle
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
import com.syrazo.nestle.entity.AfterListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint

class AfterOrderListActivity : BaseActivity() {
    /**
     * Built in initView and shared with the list listener.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<AfterListEntity.Item>
    private lateinit var loadData: LoadData<AfterListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_order)

        // initRequest reads the lateinit adapter, so calling it before initView would throw
        // UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.AfterList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))

        // Loads the list at once; onActivityResult repeats this same call to reload.
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<AfterListEntity.Item>(R.layout.item_list_after_order) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AfterListEntity.Item) {
                    holder.getView<TextView>(R.id.tv_afterCode).text = "退单编号：${s.refundOrderSn}"
                    holder.getView<TextView>(R.id.tv_status).text = s.reStatuName
                    // Passes the order's refundNum together with the first refunded goods'
                    // refundNum, which is null when the goods list is null or empty.
                    holder.getView<TextView>(R.id.tv_count).text = "退单数量：${nullOrEmptyHint(s.refundNum, s.refundGoodsList?.firstOrNull()?.refundNum)}"
                    holder.getView<TextView>(R.id.tv_price).text = "¥${s.refundAmount}"
                    // A new nested adapter is made on every bind, so a recycled row shows the
                    // goods of the order now bound.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<AfterListEntity.RefundGoods>(R.layout.item_list_after_goods, s.refundGoodsList) {
                                override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: AfterListEntity.RefundGoods) {
                                    // Image, name and attributes are set only when
                                    // originalOrderDetail is present; the click handler below is
                                    // attached either way.
                                    s2.originalOrderDetail?.run {
                                        val ivIcon = holder2.getView<ImageView>(R.id.iv_image)
                                        // Only the first comma-separated entry of goodsImages is
                                        // shown, passed through refererUrl; if any step yields
                                        // null, Glide loads null and shows the gray fallback.
                                        Glide.with(ivIcon)
                                            .load(goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                                                .error(R.color.bg_gray)
                                                .placeholder(R.color.bg_gray)
                                                .fallback(R.color.bg_gray))
                                            .into(ivIcon)
                                        holder2.getView<TextView>(R.id.tv_name).text = goodsName
                                        // Goods of type "2" show no attribute line; for others,
                                        // attrNames "Red", quantity "2", unit "box" and
                                        // termOfValidity "12m" give "Red；2box；效期 12m".
                                        if (goodsType == "2") {
                                            holder2.getView<TextView>(R.id.tv_attr).text = ""
                                        } else {
                                            holder2.getView<TextView>(R.id.tv_attr).text = "$attrNames；$quantity$unit；效期 $termOfValidity"
                                        }
                                    }
                                    // Tapping a goods row opens the detail of the whole refund order
                                    holder2.rootView.setOnClickListener {
                                        Intents.internalStartActivityForResult(this@AfterOrderListActivity,
                                            AfterOrderDetailActivity::class.java,
                                            22,
                                            "EXTRA-ID" to s.refundOrderSn)
                                    }
                                }
                            }

                    // The same target as the goods rows, with request code 22.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivityForResult(this@AfterOrderListActivity, AfterOrderDetailActivity::class.java, 22, "EXTRA-ID" to s.refundOrderSn)
                    }
                }

                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads the whole list whatever the request code; other results leave it
        // as it is.
        if (resultCode == RESULT_OK) {
            loadData._refreshData()
        }
    }
}
