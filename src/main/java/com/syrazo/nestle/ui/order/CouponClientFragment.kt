/*
 * Shows a paged coupon list with four tabs (claimable, usable, used and ended) that share one
 * RecyclerView adapter and one SmartRefreshLayout. The `type` field holds the selected tab.
 * onClick sets it, highlights the tab and refreshes the matching loader, and the pull-to-refresh
 * and load-more listeners route on the same field. Tabs 0 and 3 both use loadData1, told apart by
 * a "status" extra of "0" or "4", while tabs 1 and 2 use loadData2 and loadData3. Each list
 * loader's completion listener either replaces the adapter items on a refresh or appends them for
 * a later page. Row buttons start claim and recycle requests through getData and recycleData.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.doubleValue
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.setOnSingleClickListener
import java.text.DecimalFormat

class CouponClientFragment : BaseFragment() {

    /**
     * Selected tab index, 0 to 3. It also serves as the adapter's view type for every row, so it
     * picks both the row layout and the button logic. Only onClick changes it; the click performed
     * in onViewCreated sets it to 0 on start.
     */
    private var type = 0
    /**
     * Assigned in initView. The completion listeners built in initRequest write into it, so
     * initView must run before any response arrives.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity.Item>
    /**
     * Posts an owned coupon's ownCouponId. The row removal is done by the callback passed in
     * bindViewHolder, not by this loader's listener.
     */
    private lateinit var recycleData: LoadData<Void>
    /**
     * Posts a coupon id to claim it. Its listener toasts the server message, and the callback
     * passed in bindViewHolder reloads loadData1.
     */
    private lateinit var getData: LoadData<Void>
    /**
     * Besides the claimable tab, this loader also serves tab 3 (ended) when called with status
     * "4".
     */
    private lateinit var loadData1: LoadData<CouponListEntity> //可领优惠券
    private lateinit var loadData2: LoadData<CouponListEntity> //可使用优惠券
    private lateinit var loadData3: LoadData<CouponListEntity> //已使用优惠券


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_coupon_client, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first: it registers the tab click listeners and creates the adapter that the
        // request listeners fill.
        initView()
        // Must run before the click below, because onClick calls loadData1._refreshData, and
        // reading the lateinit loader earlier would throw.
        initRequest()

        // Goes through the listener set in initView into onClick. This selects tab 0 and loads its
        // first page, so the screen opens on the claimable list.
        requireView().findViewById<_TextView>(R.id.tv_unGet).performClick()
    }

    /**
     * Builds the six loaders. The three list loaders share one pattern: request.isRefresh
     * separates the first page from later pages.
     */
    private fun initRequest() {
        recycleData = LoadData<Void>(Api.CouponRecycleClient, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                // Left empty on purpose, because the row that started the request removes itself
                // through the callback it passed.
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                }
            })
        }


        getData = LoadData<Void>(Api.GetCouponClient, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    // Shows whatever message the server returned for the claim, whether it
                    // succeeded or failed.
                    showToast(result.message)
                }
            })
        }


        loadData1 = LoadData<CouponListEntity>(Api.CouponGetClient, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<CouponListEntity>(this, false) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<CouponListEntity>) {
                    // On a refresh, this stops the refresh spinner, allows load-more only while
                    // the loader reports more pages, and replaces every row. On a later page, it
                    // stops the load-more spinner and appends the page to the existing rows.
                    if (request.isRefresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        // Re-evaluated after every refresh. A tab with a single page therefore
                        // hides the load-more footer, even if the previous tab had more pages.
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .setEnableLoadMore(loadData1.hasMoreData())
                        adapter._setItemToUpdate(result.data.pageList)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                        adapter._addItemToUpdate(result.data.pageList)
                    }
                }
            })
        }


        loadData2 = LoadData<CouponListEntity>(Api.CouponShareClient, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<CouponListEntity>(this, false) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<CouponListEntity>) {
                    if (request.isRefresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        adapter._setItemToUpdate(result.data.pageList)
                        // Returns to the first row, so a tab switch or refresh does not leave the
                        // list scrolled to an old offset.
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .setEnableLoadMore(loadData2.hasMoreData())
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                        // Appends to the rows already shown, keeping their order across pages.
                        adapter._addItemToUpdate(result.data.pageList)
                    }
                }
            })
        }


        loadData3 = LoadData<CouponListEntity>(Api.CouponUsedClient, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<CouponListEntity>(this, false) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<CouponListEntity>) {
                    if (request.isRefresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        adapter._setItemToUpdate(result.data.pageList)
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .setEnableLoadMore(loadData3.hasMoreData())
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                        adapter._addItemToUpdate(result.data.pageList)
                    }
                }
            })
        }

    }


    /**
     * Wires the four tab buttons, the refresh and load-more gestures, and the adapter that renders
     * coupon rows for whichever tab is active.
     */
    private fun initView() {

        // Passing the fragment itself routes all four tab taps into the onClick override at the
        // bottom.
        requireView().findViewById<_TextView>(R.id.tv_unGet).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_use).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_used).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_dis).setOnClickListener(this)

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            onRefreshLayout(it)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            onLoadMoreLayout(it)
        }



        adapter = object : _BaseRecyclerAdapter<CouponListEntity.Item>() {

            override fun getLayoutResource(viewType: Int): Int {
                // Tabs 0 and 3 show counters, so they use item_list_coupon3, which holds tv_1 to
                // tv_4. Tabs 1 and 2 show a coupon code, so they use item_list_coupon2, which
                // holds tv_hint and tv_recycle.
                return if (viewType == 0 || viewType == 3) R.layout.item_list_coupon3 else R.layout.item_list_coupon2
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

            override fun __getItemViewType(position: Int): Int {
                // Every row gets the same view type, the current tab, so a list never mixes the
                // two layouts.
                return type
            }

            // p1 is the adapter position and s is the coupon bound to it. The coupon type picks
            // how the value and rule lines read, and the tab picks the counters and button.
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: CouponListEntity.Item) {

                holder.getView<TextView>(R.id.tv_name).text = s.couponName

                // "1" and "11" are money-off (currency sign, then amount), "2" and "12" are a
                // discount (amount, then 折), and "3" is a fixed amount whose minimum counts units
                // (听) rather than 元. A null type is read as "", and any other value sets neither
                // tv_value nor tv_rule.
                when (s.couponType ?: "") {
                    "1", "11" -> {
                        // 优惠券面值
                        holder.getView<TextView>(R.id.tv_value).text =
                            _Span.newSpan("¥").setTextSize(16).append(
                                if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(
                                    _Doubles.toDouble(
                                        s.discountMoney
                                    )
                                )
                            ).build()
                        // 优惠券折扣、满减
                        holder.getView<TextView>(R.id.tv_rule).text =
                            "满" + s.orderMoneyMin.doubleValue().toInt() + "元可用"
                    }
                    "2", "12" -> {
                        // With the "0.##" pattern, a discountMoney of "8.50" shows as 8.5折 and
                        // "9.00" shows as 9折. A blank discountMoney leaves only 折. The rule line
                        // truncates the minimum, so 99.9 reads as 满99元可用.
                        holder.getView<TextView>(R.id.tv_value).text =
                            _Span.newSpan(
                                if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(
                                    _Doubles.toDouble(
                                        s.discountMoney
                                    )
                                )
                            ).append("折").setTextSize(15).build()
                        holder.getView<TextView>(R.id.tv_rule).text =
                            "满" + s.orderMoneyMin.doubleValue().toInt() + "元可用"
                    }
                    "3" -> { //定额
                        // Same value format as the money-off case: "10.00" shows as ¥10 and
                        // "12.345" as ¥12.35. Only the rule text differs, counting 听 instead of 元.
                        holder.getView<TextView>(R.id.tv_value).text =
                            _Span.newSpan("¥").setTextSize(16).append(
                                if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(
                                    _Doubles.toDouble(
                                        s.discountMoney
                                    )
                                )
                            ).build()
                        // 优惠券折扣、满减
                        holder.getView<TextView>(R.id.tv_rule).text =
                            "满" + s.orderMoneyMin.doubleValue().toInt() + "听可用"
                    }
                }
                //有效期的类型标识（2.领取后x天失效，其余显示有效时间段）
                if ((s.userTimeType ?: "") == "2") {
                    // Relative validity, for example useTimeDays 7 gives 领取7天后失效. A null
                    // userTimeType falls through to the fixed start-to-end range below.
                    holder.getView<TextView>(R.id.tv_date).text =
                        "领取" + s.useTimeDays + "天后失效"
                } else {
                    holder.getView<TextView>(R.id.tv_date).text =
                        "${s.useStartTime} - ${s.useEndTime}"
                }

                //优惠券说明
                val message = holder.getView<TextView>(R.id.tv_message).also {
                    // Kept in `message` so the description toggle below can show or hide this same
                    // view.
                    it.text = s.couponRemarks
                }

                //说明按钮
                holder.getView<TextView>(R.id.tv_desc).setOnClickListener {
                    // Each tap flips the button's selected state, and the remarks follow it:
                    // visible when selected, gone otherwise.
                    it.isSelected = !it.isSelected
                    if (it.isSelected) message.visibility = View.VISIBLE else message.visibility = View.GONE
                }


                //按钮
                val textView = holder.getView<TextView>(R.id.tv_confirm)

                //memberUseType 会员获取后的优惠券类型（1 全部会员 2 新会员）
                when (s.memberUseType ?: "") {
                    "1" -> {
                        // Holders are reused between rows, so the empty listener replaces any
                        // popup listener left behind by an earlier new-member row.
                        holder.getView<ImageView>(R.id.iv_useType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_useType)
                            .setImageResource(R.drawable.ic_coupon_use_all)
                        holder.getView<ImageView>(R.id.iv_useType).setOnClickListener { }
                    }
                    "2" -> {
                        holder.getView<ImageView>(R.id.iv_useType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_useType)
                            .setImageResource(R.drawable.ic_coupon_use_new)
                        holder.getView<ImageView>(R.id.iv_useType).setOnClickListener {
                            // Creates a new popup on each tap, showing a tip image 189dp wide.
                            // Passing false makes it non-focusable, and isOutsideTouchable lets a
                            // tap outside close it.
                            val imageView = ImageView(requireActivity())
                            imageView.setImageResource(R.drawable.ic_tip_new)
                            val rule = PopupWindow(
                                imageView,
                                189.dp(),
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                false
                            )
                            rule.isOutsideTouchable = true
                            // Anchors the tip under the badge, shifted 15dp upward so it overlaps
                            // the badge edge.
                            rule.showAsDropDown(it, 0, -15.dp())
                        }
                    }
                    else -> {
                        // Hides the badge for a null or unknown member type, so a reused holder
                        // does not keep a previous row's icon.
                        holder.getView<ImageView>(R.id.iv_useType).visibility = View.GONE
                    }
                }

                // Branches on the row's view type, which equals the current tab, to fill the
                // counters or code and to set the single action button.
                when (getItemViewType(p1)) {

                    //可领取
                    0 -> {
                        // Counters that arrive as null are shown as "0".
                        holder.getView<TextView>(R.id.tv_1).text =
                            "总数量:" + (s.memberLimitNumber ?: "0")
                        holder.getView<TextView>(R.id.tv_2).text =
                            "已获取:" + (s.shopReceiveNumber ?: "0")
                        holder.getView<TextView>(R.id.tv_3).text =
                            "已领取:" + (s.receiveNumber ?: "0")
                        holder.getView<TextView>(R.id.tv_4).text =
                            "已使用:" + (s.useNumber ?: "0")

                        textView.visibility = View.VISIBLE

                        // An expired coupon gets a greyed (selected) button with an empty
                        // listener, which replaces any claim listener from a reused holder.
                        if (s.isTimeOut == "1") {
                            textView.text = "已过期"
                            textView.isSelected = true
                            textView.setOnClickListener { }
                        } else {
                            textView.text = "获取券码"
                            //数量相等时不能获取
                            if (s.receiveTotal == s.limitNumber
                                || s.memberLimitNumber == s.shopReceiveNumber
                            ) {
                                textView.isSelected = true
                                textView.setOnClickListener { }
                            } else {
                                textView.isSelected = false
                                // The single-click guard limits repeated taps. The claim posts the
                                // coupon id, and the passed callback reloads loadData1 with
                                // _reLoadData(true) so the counters on screen update.
                                textView.setOnSingleClickListener {
                                    getData._refreshDataWithExtra({
                                        loadData1._reLoadData(true)
                                    }, "id" to s.id)
                                }
                            }
                        }

                    }

                    //可使用
                    1 -> {

                        // Usable coupons show their redeem code in place of the counters.
                        holder.getView<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_hint).text =
                            "优惠券码：" + s.redeemCode

                        // Expiry only changes the label and the grey state. The copy listener
                        // below is attached in both cases.
                        if (s.isTimeOut == "1") {
                            textView.text = "已过期"
                            textView.isSelected = true
                        } else {
                            textView.text = "复制券码"
                            textView.isSelected = false
                        }
                        textView.visibility = View.VISIBLE

                        textView.setOnClickListener {
                            // A null redeem code copies an empty string.
                            _Systems.copy(it.context, s.redeemCode ?: "")
                            showToast("已复制到粘贴板")
                        }
                        // The recycle button exists only in this layout, and it stays hidden on
                        // the usable tab.
                        holder.getView<View>(R.id.tv_recycle).visibility = View.GONE

                    }

                    //已使用
                    2 -> {
                        // Three states: expired, used and pending. The action button is greyed in
                        // all three, and only the pending state shows the recycle button.
                        holder.getView<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        if (s.isTimeOut == "1") {
                            textView.isSelected = true
                            holder.getView<TextView>(R.id.tv_hint).text =
                                "优惠券码：" + s.redeemCode
                            textView.text = "已过期"
                            textView.setOnClickListener { }
                            holder.getView<View>(R.id.tv_recycle).visibility = View.GONE
                        } else {
                            if (s.isUse == "1") {
                                textView.isSelected = true
                                holder.getView<TextView>(R.id.tv_hint).text =
                                    "优惠券码：" + s.redeemCode

                                textView.text = "已使用"
                                textView.setOnClickListener { }
                                holder.getView<View>(R.id.tv_recycle).visibility = View.GONE
                            } else {

                                textView.isSelected = true
                                holder.getView<TextView>(R.id.tv_hint).text =
                                    "优惠券码：" + s.redeemCode
                                textView.text = "待使用"
                                textView.setOnClickListener { }

                                holder.getView<View>(R.id.tv_recycle).visibility = View.VISIBLE
                                // Recycling posts ownCouponId rather than the coupon id. The
                                // callback removes this one row from the adapter without reloading
                                // the list.
                                holder.getView<View>(R.id.tv_recycle).setOnSingleClickListener {
                                    recycleData._refreshDataWithExtra({
                                        _removeItemToUpdate(s)
                                    }, "id" to s.ownCouponId)
                                }
                            }

                        }


                        // Shown after the branches, so the button is visible whichever state was
                        // chosen.
                        textView.visibility = View.VISIBLE
                    }

                    // Ended coupons share the claimable layout and counters, but their button is
                    // fixed to a greyed 已结束 with no action.
                    3 -> {
                        holder.getView<TextView>(R.id.tv_1).text =
                            "总数量:" + (s.memberLimitNumber ?: "0")
                        holder.getView<TextView>(R.id.tv_2).text =
                            "已获取:" + (s.shopReceiveNumber ?: "0")
                        holder.getView<TextView>(R.id.tv_3).text =
                            "已领取:" + (s.receiveNumber ?: "0")
                        holder.getView<TextView>(R.id.tv_4).text =
                            "已使用:" + (s.useNumber ?: "0")
                        textView.visibility = View.VISIBLE
                        textView.text = "已结束"
                        textView.isSelected = true
                        textView.setOnClickListener { }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter


    }


    /**
     * Pull-to-refresh reloads page one of the current tab, using the same loader and status extra
     * that onClick uses. Auto load-more is turned off for tab 0 and on for the other three.
     */
    private fun onRefreshLayout(refreshLayout: RefreshLayout) {
        when (type) {
            0 -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableAutoLoadMore(false)
                loadData1._refreshData("status" to "0")
            }
            1 -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableAutoLoadMore(true)
                loadData2._refreshData()
            }
            2 -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableAutoLoadMore(true)
                loadData3._refreshData()
            }

            3 -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableAutoLoadMore(true)
                loadData1._refreshData("status" to "4")
            }

        }
    }

    /**
     * Fetches the next page for the current tab. It passes the same status extra as the refresh,
     * so tabs 0 and 3 keep paging through their own set from the shared loadData1.
     */
    private fun onLoadMoreLayout(refreshLayout: RefreshLayout) {
        when (type) {
            0 -> loadData1._loadData("status" to "0")
            1 -> loadData2._loadData()
            2 -> loadData3._loadData()
            3 -> loadData1._loadData("status" to "4")
        }
    }

    /**
     * Each branch sets `type` first, so the adapter's view type and the refresh and load-more
     * routing match the new tab before its first page arrives. It then selects exactly one of the
     * four tabs and refreshes that tab's loader.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_unGet -> {
                type = 0
                requireView().findViewById<_TextView>(R.id.tv_unGet).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_dis).isSelected = false
                loadData1._refreshData("status" to "0")
            }
            R.id.tv_use -> {
                type = 1
                requireView().findViewById<_TextView>(R.id.tv_unGet).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_dis).isSelected = false
                loadData2._refreshData()
            }
            R.id.tv_used -> {
                type = 2
                requireView().findViewById<_TextView>(R.id.tv_unGet).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_dis).isSelected = false
                loadData3._refreshData()
            }
            R.id.tv_dis -> {
                type = 3
                requireView().findViewById<_TextView>(R.id.tv_unGet).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_use).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_used).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_dis).isSelected = true
                loadData1._refreshData("status" to "4")
            }

        }
    }

}
