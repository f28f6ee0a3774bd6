/*
 * Lists the user's point exchange orders for one chosen year and month. Each row shows a cover
 * image, the name, the shipping status, the points spent, the time and the order code.
 * onViewCreated builds the adapter first, then wires LoadData through SimpleListRequestListener to
 * the refresh layout and that adapter, then requests the first page. The year and month start at
 * the current month. Picking another month in the dialog updates the label and requests the list
 * again with a monthlyInformation parameter. Tapping a row opens IntegralExchangeInfoActivity with
 * the item's id. The empty state's button opens IntegralMallActivity on tab 0.
 */
package com.syrazo.nestle.ui.integral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.IntegralHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.fragment_integral_history.*

import java.util.Calendar

class IntegralInfoHistoryFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_integral_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters. initRequest passes the lateinit adapter to the listener, so calling
        // it before initView would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private lateinit var loadData: LoadData<IntegralHistoryEntity>
    private fun initRequest() {
        loadData = LoadData(Api.IntegralHistory, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                smartRefreshLayout,
                loadData,
                adapter
            )
        )
        // The first load uses the year and month held at that moment, which is the current month
        // unless changed.
        refreshData()
    }

    private var selectYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. For example, March gives 2 + 1 = 3.
     * Both values are read when the fragment is constructed.
     */
    private var selectMonth = Calendar.getInstance().get(Calendar.MONTH) + 1

    private lateinit var adapter: _BaseRecyclerAdapter<IntegralHistoryEntity.Item>
    private fun initView() {
        // The label has no hyphen, unlike the request parameter built in refreshData.
        tv_date.text = "${selectYear}年${selectMonth}月"
        tv_date.setOnClickListener(this)
        adapter = object :
            _BaseRecyclerAdapter<IntegralHistoryEntity.Item>(R.layout.item_list_integral_history) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: IntegralHistoryEntity.Item
            ) {
                // The divider above the first row is hidden, so the list does not start with a
                // line. The else branch restores it on recycled views.
                if (position == 0) {
                    holder.getView<View>(R.id.line).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.line).visibility = View.VISIBLE
                }
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                // A null coverImageUrl passes null to Glide, which then shows the fallback
                // drawable. A failed load shows the error drawable, which is the same gray rounded
                // shape.
                Glide.with(imageView)
                    .load(s.coverImageUrl?.refererUrl())
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))
                        )
                            .error(R.drawable.round_gray_8_bg)
                            .placeholder(R.drawable.round_gray_8_bg)
                            .fallback(R.drawable.round_gray_8_bg)
                    )
                    .into(imageView)
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                // A null status is treated like any unknown code. Only "0" and "1" get labels.
                // Every other value sets empty text, so a recycled row never keeps the previous
                // row's status.
                when (s.status ?: "") {
                    "0" -> {
                        holder.getView<TextView>(R.id.tv_status).text = "待发货"
                    }

                    "1" -> {
                        holder.getView<TextView>(R.id.tv_status).text = "已发货"
                    }

                    else -> {
                        holder.getView<TextView>(R.id.tv_status).text = ""
                    }
                }
                holder.getView<TextView>(R.id.tv_integral).text = "兑换额度：${s.paymentIntegral}积分"
                holder.getView<TextView>(R.id.tv_date).text = "兑换时间：${s.createTime}"
                holder.getView<TextView>(R.id.tv_code).text = "订单编号：${s.orderCode}"
                // The listener is replaced on every bind, so it always opens the item bound to
                // this row.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                        this@IntegralInfoHistoryFragment,
                        IntegralExchangeInfoActivity::class.java,
                        "EXTRA-ID" to s.id,
                    )
                }
            }

            // This layout is used for the empty state and is filled by onBindEmptyViewHolder.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_40_btn
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "积分可以当钱花，立刻去赚积分吧~"
                holder.getView<TextView>(R.id.tv_confirm).text = "查看积分任务"
                holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                    Intents.internalStartActivity(
                        this@IntegralInfoHistoryFragment,
                        IntegralMallActivity::class.java,
                        "extra_index" to 0,
                    )
                }
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Only the date label is handled here. Other clicks are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_date -> {
                // The label and the next request both use the year and month exactly as the dialog
                // returns them.
                DialogUtils.showSelectMonth(requireActivity(), "选择时间") { year, month ->
                    selectYear = year
                    selectMonth = month
                    tv_date.text = "${year}年${month}月"
                    refreshData()
                }
            }
        }
    }

    private fun refreshData() {
        // Only one parameter is sent. Its value is the year followed by 年-, then the month without
        // zero padding followed by 月. Month 3 gives 3月, not 03月.
        loadData._refreshData(
            "monthlyInformation" to "${selectYear}年-${selectMonth}月",
        )
    }
}
