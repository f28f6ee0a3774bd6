/*
 * Loads one client's record for the id in "EXTRA-ID" from Api.EmployeeInfo and fills the screen
 * with it: avatar, name, registration and purchase dates, a call button, totals and a per-goods
 * table. The LoadingHelper wraps layout_context, and its completion callback hands result.data to
 * initData, which does all the view binding. The table is a HorizontalRecyclerView tied to a
 * SwipeHorizontalScrollView header, and tv_empty is shown when the table has no rows. Tapping
 * layout_tips opens a popup image below iv_tips.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.EmployeeInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.HorizontalRecyclerView
import com.syrazo.nestle.widget.SwipeHorizontalScrollView
import com.syrazo.nestle.widget.TTFTextView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint

class ClientDetailActivity : BaseActivity() {

    private lateinit var id: String
    private lateinit var loadData: LoadData<EmployeeInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_detail)
        // The !! throws if the extra is absent. This id is the only request parameter.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.layout_tips).setOnClickListener(this)
    }

    private fun initRequest() {
        loadData = LoadData(Api.EmployeeInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<EmployeeInfoEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<EmployeeInfoEntity>) {
                initData(result.data)
            }
        })
        // The request starts right after the listener is attached, so its result reaches initData.
        loadData._refreshData("id" to id)
    }

    /**
     * Runs on each completed load. Each run rebinds every view, resets the call listener and
     * installs a new adapter.
     */
    fun initData(data: EmployeeInfoEntity) {
        //头像
        Glide.with(findViewById<ImageView>(R.id.iv_header))
            .load(data.memberImage?.let { refererUrl(it) })
            .apply(
                RequestOptions
                    .bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8))))
                    .error(R.drawable.ic_default_header_client)
                    .placeholder(R.drawable.ic_default_header_client)
                    .fallback(R.drawable.ic_default_header_client)
            )
            .into(findViewById(R.id.iv_header))
        findViewById<TextView>(R.id.tv_name).text = nullOrEmptyHint(data.nickName, data.phone)
        findViewById<TextView>(R.id.tv_date).text = "注册：${data.createTime}"
        findViewById<TextView>(R.id.tv_first).text = "第一次购买时间：${nullOrEmptyHint(data.firstOrderTime, "无")}"
        findViewById<TextView>(R.id.tv_last).text = "最近一次购买时间：${nullOrEmptyHint(data.latelyOrderTime, "无")}"


        //联系TA
        findViewById<ImageView>(R.id.tv_call).setOnClickListener {
            // A blank or null phone only shows a toast. Otherwise the number is passed to the call
            // dialog.
            if (data.phone.isNullOrBlank()) {
                showToast("没有Ta的联系电话噢~")
            } else {
                DialogUtils.showCallPhone(this, data.phone)
            }
        }

        //统计
        findViewById<TTFTextView>(R.id.tv_total).text = if (data.orderAmount.isNullOrBlank()) "" else _Doubles.format(data.orderAmount.toDouble(), 2, true)
        // The counts are the entity's strings shown unchanged. The amount on the line above is
        // parsed and formatted to 2 decimals when it is not blank.
        findViewById<TTFTextView>(R.id.tv_count).text = data.buySkuCount
        findViewById<TTFTextView>(R.id.tv_orderCount).text = data.buyOrderCount
        //列表数据
        findViewById<HorizontalRecyclerView>(R.id.recyclerViewInfo).adapter = object :
            _BaseRecyclerAdapter<EmployeeInfoEntity.Item>(R.layout.item_list_client_data, data.goodsStatistics) {
            // Rows alternate between white on even positions and #F9FBFC on odd ones. The last row
            // is checked first and overrides this. With 5 items, positions 0 and 2 are white, 1
            // and 3 are light, and 4 is transparent. With 4 items, position 3 gets the
            // rounded-bottom drawable.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EmployeeInfoEntity.Item) {
                when {
                    position == itemCount - 1 -> {
                        if (position % 2 == 0) {
                            holder.rootView.setBackgroundColor(Color.TRANSPARENT)
                        } else {
                            holder.rootView.setBackgroundResource(R.drawable.round_bottom_gray_light_5)
                        }
                    }
                    position % 2 == 0 -> {
                        holder.rootView.setBackgroundColor(Color.WHITE)
                    }
                    else -> {
                        holder.rootView.setBackgroundColor(Color.parseColor("#F9FBFC"))
                    }
                }

                (holder.getView<TextView>(R.id.tv_name)).text = item.goodsName
                (holder.getView<TextView>(R.id.tv_count)).text = item.buySkuCount
                (holder.getView<TextView>(R.id.tv_price)).text = if ((item.goodsAmount?.toDoubleOrNull() ?: 0.0) == 0.0) {
                    "--"
                } else {
                    // Reached only when goodsAmount parses to a non-zero number, and then the raw
                    // string is shown. A null, unparsable or zero amount such as "0.00" shows --
                    // instead.
                    item.goodsAmount
                }
                (holder.getView<TextView>(R.id.tv_total)).text = item.buyOrderCount
            }
        }

        // Called after the adapter is replaced, so it runs on every load.
        findViewById<HorizontalRecyclerView>(R.id.recyclerViewInfo).bindHeadScrollView(findViewById<SwipeHorizontalScrollView>(R.id.swipeHorizontalView))

        //没有数据
        if (findViewById<HorizontalRecyclerView>(R.id.recyclerViewInfo).adapter!!.itemCount == 0) {
            // Checked on the adapter assigned just above.
            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_tips -> {
                val view = ImageView(this@ClientDetailActivity)
                view.setImageResource(R.drawable.ic_price_tip)
                // The width is fixed at 194dp, and -2 is WRAP_CONTENT for the height. The last
                // argument makes the window not focusable.
                val window = PopupWindow(view, dp(194), -2, false)
                window.isOutsideTouchable = true
                // Each tap creates a new popup. It is placed 88dp left of and 5dp above the
                // bottom-left corner of iv_tips.
                window.showAsDropDown(findViewById<ImageView>(R.id.iv_tips), -dp(88), -dp(5))
            }
        }
    }
}
