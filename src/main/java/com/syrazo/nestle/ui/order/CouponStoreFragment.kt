/*
 * Shows coupons under three tabs (unclaimed, to use, used), with the `type` field choosing which
 * of three list loaders fills the one shared adapter and how each row is drawn. A tab click sets
 * `type`, updates the tab highlights and refreshes that tab's loader. Pull-to-refresh and
 * load-more go to the loader that matches `type`. Each loader's completion handler drops results
 * once `type` has moved to another tab, so a late reply cannot overwrite the list now shown.
 * Claiming a coupon goes through `getData`, whose completion auto-refreshes the current tab.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.ui.main.MainActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.fragment_coupon.*
import java.text.DecimalFormat

class CouponStoreFragment : BaseFragment(), View.OnClickListener {

    /**
     * Current tab: 0 unclaimed, 1 to use, 2 used. It is read by the refresh and load-more
     * listeners, by every completion handler, and by bindViewHolder each time a row is bound.
     */
    var type = 0

    lateinit var getData: LoadData<Void>
    private lateinit var loadData1: LoadData<List<CouponListEntity.Item>>
    lateinit var loadData2: LoadData<CouponListEntity>
    lateinit var loadData3: LoadData<CouponListEntity>
    lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity.Item>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_coupon, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        // Runs onClick for the unclaimed tab, which sets type 0 and refreshes loadData1. It must
        // come after initView and initRequest, because onClick uses loadData1 and the completion
        // handlers use the adapter.
        tv_unGet.performClick()
    }

    // Money text without trailing zeros; blank values give an empty text
    private fun String?.decimal(): String =
            if (isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(this))

    private fun initRequest() {

        // Claims one coupon, with the coupon id passed at the call site in bindViewHolder. Only
        // the server message is used; autoRefresh then fires the refresh listener, which reloads
        // whichever tab is current.
        getData = LoadData(Api.GetCoupon, this)
        getData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                smartRefreshLayout.autoRefresh()
            }
        })

        //未领取
        loadData1 = LoadData(Api.CouponGet, this)
        loadData1._setOnLoadingListener(object : SimpleProgressRequestListener<List<CouponListEntity.Item>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<CouponListEntity.Item>>) {
                // Only a refresh puts data into the adapter here. A load-more completion for this
                // tab only ends the footer animation.
                if (request.isRefresh) {
                    smartRefreshLayout.finishRefresh()
                    // finishRefresh runs before the tab check so the spinner stops even after a
                    // tab switch. The result of the old tab is then discarded.
                    if (type != 0) return
                    adapter._setItemToUpdate(result.data)
                    recyclerView.scrollToPosition(0)
                } else {
                    smartRefreshLayout.finishLoadMore()
                }
            }
        })

        //使用
        loadData2 = LoadData(Api.CouponUse, this)
        loadData2._setOnLoadingListener(object : SimpleProgressRequestListener<CouponListEntity>(this, false) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CouponListEntity>) {
                if (request.isRefresh) {
                    smartRefreshLayout.finishRefresh()
                    if (type != 1) return
                    adapter._setItemToUpdate(result.data.pageList)
                    recyclerView.scrollToPosition(0)
                    // Load-more is enabled again only while the loader reports more pages. A first
                    // page that is also the last one disables the footer.
                    smartRefreshLayout.setEnableLoadMore(loadData2.hasMoreData())
                } else {
                    smartRefreshLayout.finishLoadMore()
                    // Appends the next page only if the user is still on the to-use tab, so pages
                    // do not mix across tabs.
                    if (type != 1) return
                    adapter._addItemToUpdate(result.data.pageList)
                }
            }
        })

        //已使用
        loadData3 = LoadData(Api.CouponUsed, this)
        // Same flow as loadData2, but guarded by type 2.
        loadData3._setOnLoadingListener(object : SimpleProgressRequestListener<CouponListEntity>(this, false) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CouponListEntity>) {
                if (request.isRefresh) {
                    smartRefreshLayout.finishRefresh()
                    if (type != 2) return
                    adapter._setItemToUpdate(result.data.pageList)
                    recyclerView.scrollToPosition(0)
                    smartRefreshLayout.setEnableLoadMore(loadData3.hasMoreData())
                } else {
                    smartRefreshLayout.finishLoadMore()
                    if (type != 2) return
                    adapter._addItemToUpdate(result.data.pageList)
                }
            }
        })
    }

    private fun initView() {

        tv_unGet.setOnClickListener(this)
        tv_used.setOnClickListener(this)
        tv_use.setOnClickListener(this)

        smartRefreshLayout.setOnRefreshListener {
            when (type) {
                0 -> {
                    // Auto load-more is off for the unclaimed tab and on for the two paged tabs.
                    smartRefreshLayout.setEnableAutoLoadMore(false)
                    loadData1._refreshData()
                }
                1 -> {
                    smartRefreshLayout.setEnableAutoLoadMore(true)
                    loadData2._refreshData()
                }
                2 -> {
                    smartRefreshLayout.setEnableAutoLoadMore(true)
                    loadData3._refreshData()
                }
            }
        }

        // Calls the next-page request of the loader for the current tab.
        smartRefreshLayout.setOnLoadMoreListener {
            when (type) {
                0 -> {
                    loadData1._loadData()
                }
                1 -> {
                    loadData2._loadData()
                }
                2 -> {
                    loadData3._loadData()
                }
            }
        }

        // One adapter serves all three tabs. Rows read `type` while binding, so the tab buttons
        // and visibility follow whichever tab is current when a row is bound.
        adapter = object : _BaseRecyclerAdapter<CouponListEntity.Item>(R.layout.item_list_coupon4) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CouponListEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.couponName
                // orderMoneyMin goes through decimal(), so "100.00" becomes "满100元可用" and "99.50"
                // becomes "满99.5元可用".
                holder.getView<TextView>(R.id.tv_rule).text = "满${s.orderMoneyMin.decimal()}元可用"
                // Types "1" and "11" show a ¥ amount, for example "¥20". Types "2" and "12" show
                // the discount followed by 折, for example "8.5折". Any other code leaves tv_value
                // as it was.
                when (s.couponType) {

                    //抵用劵
                    "1", "11" -> holder.getView<TextView>(R.id.tv_value).text = _Span
                            .newSpan("¥").setTextSize(16)
                            .append("${s.discountMoney.decimal()}")
                            .build()

                    "2", "12" -> holder.getView<TextView>(R.id.tv_value).text = _Span
                            .newSpan(s.discountMoney.decimal()).append("折").setTextSize(20)
                            .build()
                }

                // A null userTimeType is mapped to "" so it falls to the else branch. Only "2"
                // shows a days-after-claim expiry; every other value shows the start–end range.
                when (s.userTimeType ?: "") {
                    "2" -> holder.getView<TextView>(R.id.tv_date).text = "领取${s.useTimeDays}天后失效"
                    else -> holder.getView<TextView>(R.id.tv_date).text = "${s.useStartTime} - ${s.useEndTime}"
                }

                // Each branch sets the selected state and visibility in full, because a recycled
                // holder may last have been bound under another tab.
                when (type) {
                    0 -> {
                        holder.rootView.setSelected(false)
                        holder.getView<View>(R.id.tv_desc).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_confirm).setSelected(false)
                        holder.getView<TextView>(R.id.tv_confirm).text = "立即领取"
                        //立即领取
                        holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                            // Sends this row's couponId as "id". The completion handler of getData
                            // then reloads the list.
                            getData._refreshData(
                                    "id" to s.couponId
                            )
                        }
                    }
                    1 -> {
                        holder.rootView.setSelected(false)
                        holder.getView<View>(R.id.tv_desc).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_confirm).setSelected(true)
                        holder.getView<TextView>(R.id.tv_confirm).text = "去使用"

                        holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                            // This opens MainActivity with the extra "extra_index" set to 1.
                            Intents.internalStartActivity(
                                    context = this@CouponStoreFragment,
                                    tclass = MainActivity::class.java,
                                    params = *arrayOf("extra_index" to 1)
                            )
                        }
                    }
                    // Used coupons get the selected root state, and the confirm button, the detail
                    // toggle and the remarks are hidden.
                    2 -> {
                        holder.rootView.setSelected(true)
                        holder.getView<View>(R.id.tv_desc).visibility = View.GONE
                        holder.getView<View>(R.id.tv_message).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                    }
                }

                val tv_message = holder.getView<TextView>(R.id.tv_message)
                val tv_desc = holder.getView<TextView>(R.id.tv_desc)

                // Each bind starts with the remarks collapsed and the toggle cleared, so an
                // expanded state does not carry over to a recycled row.
                tv_message.setText(s.couponRemarks)
                tv_desc.isSelected = false
                tv_message.visibility = View.GONE
                tv_desc.setOnClickListener {

                    // Tapping the detail text flips its selected state, and that state shows or
                    // hides the remarks.
                    tv_desc.isSelected = !tv_desc.isSelected

                    if (tv_desc.isSelected) {
                        tv_message.visibility = View.VISIBLE
                    } else {
                        tv_message.visibility = View.GONE
                    }
                }
            }

            // Shown when the adapter has no items, with the empty-coupon icon drawn above the
            // text.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无优惠券记录"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_coupon, 0, 0)
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Each tab sets `type` before refreshing, because the completion handlers check `type` to
     * decide whether to apply results. Only the clicked tab is marked selected.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_unGet -> {
                type = 0
                tv_unGet.setSelected(true)
                tv_use.setSelected(false)
                tv_used.setSelected(false)
                loadData1._refreshData()
            }

            R.id.tv_use -> {
                type = 1
                tv_unGet.setSelected(false)
                tv_use.setSelected(true)
                tv_used.setSelected(false)
                loadData2._refreshData()
            }
            R.id.tv_used -> {
                type = 2
                tv_unGet.setSelected(false)
                tv_use.setSelected(false)
                tv_used.setSelected(true)
                loadData3._refreshData()
            }
        }
    }
}
