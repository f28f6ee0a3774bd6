/*
 * Shows a paged list of earnings records in a pull-to-refresh RecyclerView and inserts a month
 * header row whenever the record month changes. onViewCreated runs initView, which builds the
 * two-type adapter and the refresh and load-more gestures, and then initRequest, which attaches
 * the LoadData listener and starts the first refresh. Each page of results passes through
 * assemblyList before it reaches the adapter. A refresh replaces the rows and a load-more appends
 * them. The month field holds the last header emitted across pages, so a page that continues the
 * same month adds no second header, and a refresh clears it.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.WithdrawOrderEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.OrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.doubleValue
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.internalStartActivity
import com.selsaza.kotlin.nullOrEmptyHint

class MoneyMangerEarningsFragment : BaseFragment() {
    /**
     * Holds header rows (type 1) and record rows (type 0), both built by assemblyList.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<Item>
    /**
     * Paging loader bound to Api.WithdrawOrder; assigned in initRequest, so the gesture listeners
     * set in initView only use it once the user pulls.
     */
    private lateinit var loadData: LoadData<WithdrawOrderEntity>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_money_earnings, container, false)
    }

    /**
     * initView assigns the adapter that the load listener writes into, so it has to run before
     * initRequest starts the first request.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    /**
     * Month of the last header added; it persists between pages so a load-more page starts with no
     * repeated header.
     */
    private var month: String? = null

    private fun initRequest() {
        loadData = LoadData(Api.WithdrawOrder, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<WithdrawOrderEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<WithdrawOrderEntity>) {
                // A refresh rebuilds the list from scratch, so month is cleared first and the
                // first record of the new page always gets a header.
                if (request.isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    month = null
                    adapter._setItemToUpdate(assemblyList(result.data.pageList))
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    adapter._addItemToUpdate(assemblyList(result.data.pageList))
                }
                // Runs after both branches, so the footer's no-more-data state follows every
                // successful page.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        .setNoMoreData(!loadData.hasMoreData())
            }

            // On failure only the spinner is stopped; rows already shown stay as they are.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<WithdrawOrderEntity>?, showError: Boolean, message: String) {
                if (request.isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            }

        })
        refreshData()
    }

    /**
     * Sends the optional status as the incomeStatus parameter; initRequest calls it with the
     * default null.
     */
    fun refreshData(status: String? = null) {
        loadData._refreshDataWithQueue("incomeStatus" to status)
    }

    private fun initView() {
        // When _reLoadData returns false, neither onLoadComplete nor onLoadError will finish the
        // indicator, so it is finished here to keep it from spinning.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            if (!loadData._reLoadData(true)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if (!loadData._reLoadData(false)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        adapter = object : _BaseRecyclerAdapter<Item>() {

            // item.type selects the row kind: 1 binds a month title, 0 binds one earnings record.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Item) {
                when (item.type) {
                    1 -> {
                        holder.getView<TextView>(R.id.tv_name).text = item.titile
                    }
                    0 -> {
                        // Safe for type 0 because assemblyList always builds those rows with the
                        // record attached.
                        val data = item.data!!
                        holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：${data.orderCode}"
                        holder.getView<TextView>(R.id.tv_status).text = data.incomeStatusName
                        holder.getView<TextView>(R.id.tv_date).text = data.createTime
                        // The store commission row is shown only to the store main account. A plus
                        // sign is prepended unless the text already holds "-", so "-3" shows no
                        // added plus.
                        if (UserInfoManager.isStoreMainAccount()) {
                            holder.getView<View>(R.id.layout_store).visibility = View.VISIBLE
                            if (!data.shopCommission.contains("-")) {
                                holder.getView<TextView>(R.id.tv_store).text = "+" + data.shopCommission.formatRMBPrice(11, 11)
                            } else {
                                holder.getView<TextView>(R.id.tv_store).text = data.shopCommission.formatRMBPrice(11, 11)
                            }
                        } else {
                            holder.getView<View>(R.id.layout_store).visibility = View.GONE
                        }
                        // The staff row is hidden when the commission parses to 0.0, and the same
                        // sign rule applies.
                        if (data.employeeCommission.doubleValue() != 0.0) {
                            holder.getView<View>(R.id.layout_staff).visibility = View.VISIBLE
                            if (!data.employeeCommission.contains("-")) {
                                holder.getView<TextView>(R.id.tv_staff).text = "+" + data.employeeCommission.formatRMBPrice(11, 11)
                            } else {
                                holder.getView<TextView>(R.id.tv_staff).text = data.employeeCommission.formatRMBPrice(11, 11)
                            }
                        } else {
                            holder.getView<View>(R.id.layout_staff).visibility = View.GONE
                        }
                        // biz selects the nested list. "3" and "4" show one note row, and a null
                        // biz becomes "" and falls through to the order goods list.
                        when (data.biz ?: "") {
                            "3" -> {//人工充值
                                // The one-element list holds the remark, so exactly one note row
                                // appears even when the remark is null; nullOrEmptyHint then shows
                                // "暂无".
                                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String?>(R.layout.item_list_money_earnings_note, mutableListOf<String?>(data.remark)) {
                                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                                        holder.getView<TextView>(R.id.tv_title).text = "人工充值"
                                        holder.getView<TextView>(R.id.tv_note).text = "备注：" + item.nullOrEmptyHint("暂无")
                                    }
                                }
                                // The empty listener replaces any listener a recycled row kept
                                // from the order branch, so tapping a manual row does not open
                                // order detail.
                                holder.rootView.setOnClickListener {

                                }
                            }
                            "4" -> {//人工扣减
                                // Same single note row as "3", with a different title.
                                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String?>(R.layout.item_list_money_earnings_note, mutableListOf<String?>(data.remark)) {
                                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                                        holder.getView<TextView>(R.id.tv_title).text = "人工扣减"
                                        holder.getView<TextView>(R.id.tv_note).text = "备注：" + item.nullOrEmptyHint("暂无")
                                    }
                                }
                                holder.rootView.setOnClickListener {

                                }
                            }
                            else -> {//订单收益
                                // Lists the order's goods. Tapping a goods row or the whole record
                                // opens OrderDetailActivity with orderCode under "extra_code".
                                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<WithdrawOrderEntity.OrderGood>(R.layout.item_list_order_goods3, data.orderGoods) {

                                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: WithdrawOrderEntity.OrderGood) {
                                        holder.getView<ImageView>(R.id.iv_image).run {
                                            // goodsImages is comma-separated, and only the first
                                            // image is loaded, center-cropped with 8dp rounded
                                            // corners.
                                            Glide.with(this).load(item.goodsImages?.split(",")?.firstOrNull()?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))).into(this)
                                        }
                                        holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                                        // The attribute text is set to "" for goodsType "2"
                                        // instead of being left alone, because a recycled row
                                        // could still show another item's attributes.
                                        if (item.goodsType == "2") {
                                            holder.getView<TextView>(R.id.tv_attr).text = ""
                                        } else {
                                            // Joins attribute names, quantity with unit, and
                                            // validity; for example quantity 2 and unit "盒" give
                                            // "；2盒；".
                                            holder.getView<TextView>(R.id.tv_attr).text = item.attrNames + "；${item.quantity}${item.unit}；效期 ${item.termOfValidity}"
                                        }

                                        holder.getView<TextView>(R.id.tv_market).text = item.priceOriginal.formatRMBPrice(11, 11)
                                        holder.getView<TextView>(R.id.tv_count).text = "×${item.buyCount}"
                                        holder.rootView.setOnClickListener {
                                            this@MoneyMangerEarningsFragment.internalStartActivity(OrderDetailActivity::class.java, "extra_code" to data.orderCode)
                                        }
                                    }

                                }
                                holder.rootView.setOnClickListener {
                                    this@MoneyMangerEarningsFragment.internalStartActivity(OrderDetailActivity::class.java, "extra_code" to data.orderCode)
                                }
                            }
                        }
                    }
                }

            }

            // The view type is the row's type field, which getLayoutResource maps to the header or
            // record layout.
            override fun __getItemViewType(position: Int): Int {
                return getItem(position).type
            }

            override fun getLayoutResource(viewType: Int): Int {
                return when (viewType) {
                    1 -> R.layout.item_list_order_month
                    0 -> R.layout.item_list_money_earnings
                    else -> super.getLayoutResource(viewType)
                }
            }

            // Layout shown when the adapter has no rows.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Turns one page of records into display rows and returns an empty list for a null page. The
     * month key is the text before the first space of createTime, cut at its last hyphen, so a
     * year-month-day date gives year-month. A header row goes before a record only when that key
     * differs from the month field, which is then updated.
     */
    private fun assemblyList(list: List<WithdrawOrderEntity.Item>?): List<Item> {
        return mutableListOf<Item>().also {
            if (list != null) {
                list.forEach { item ->
                    try {
                        // A date with no hyphen makes lastIndexOf return -1, so substring throws.
                        // The catch swallows that, and the record is still added without a header.
                        val date = item.createTime.split(" ").firstOrNull()
                        if (!date.isNullOrBlank()) {
                            val month = date.substring(0, date.lastIndexOf("-"))
                            if (month != this.month) {
                                this.month = month
                                it.add(Item(1, this.month, null))
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // Every record gets its row, whether or not the header step succeeded.
                    it.add(Item(0, null, item))
                }
            }
        }
    }

    /**
     * A type 1 row carries only titile, and a type 0 row carries only data.
     */
    data class Item(val type: Int, val titile: String?, val data: WithdrawOrderEntity.Item?)
}
