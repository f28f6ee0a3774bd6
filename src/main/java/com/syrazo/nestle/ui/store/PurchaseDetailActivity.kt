/*
 * Shows a paged list of purchase orders with header totals, filtered by a time scope or custom
 * date range and by a goods-name keyword. onCreate runs initView first, which builds the adapter,
 * then initRequest, whose listener needs that adapter. It then clicks one time tab, picked by
 * extra_index, to start the first load. The selected flags of the four time views are the shared
 * state: onClick sets them, and refreshData reads them to work out timeScope, startDate and
 * endDate before passing these with keyword to _refreshData.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PurchaseDetailActivity : BaseActivity() {

    /**
     * Formats the header range as four-digit year, month and day separated by dots, matching the
     * dot form the date dialog callback builds.
     */
    private val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE);

    /**
     * Starts as the value the total tab sets; becomes null once a custom range is chosen, so the
     * request carries only the dates.
     */
    private var timeScope: String? = "All";
    /**
     * startDate and endDate are set only by the date dialog callback and cleared by each of the
     * three preset tabs.
     */
    private var startDate: String? = null;
    private var endDate: String? = null;

    /**
     * Null means no name filter; set from the edit box by the search action or button, and reset
     * to null when the box is emptied.
     */
    private var keyword: String? = null;

    private lateinit var orderData: LoadData<PurchaseOrderEntity>;
    /**
     * Assigned in initView, which must run before initRequest because the listener constructor
     * takes this adapter.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<PurchaseOrderEntity.Order>;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        initFullScreen();
        setContentView(R.layout.activity_purchase)
        // Defaults to 0 when the extra or intent is missing; a value outside 0 to 2 clicks no tab,
        // so no first load starts.
        val clickIndex = intent?.getIntExtra("extra_index", 0) ?: 0;

        initView();

        initRequest();

        // performClick routes through onClick, which sets the selection and header dates and calls
        // refreshData, issuing the first request.
        when (clickIndex) {
            0 -> findViewById<_TextView>(R.id.tv_total).performClick();
            1 -> findViewById<_TextView>(R.id.tv_month).performClick();
            2 -> findViewById<_TextView>(R.id.tv_today).performClick();
        }
    }

    private fun initRequest() {
        orderData = LoadData<PurchaseOrderEntity>(Api.PurchaseOrder, this);
        // The base listener is given the refresh layout, loader and adapter; the override only
        // adds the header totals after the super call.
        orderData._setOnLoadingListener(object : SimpleListRequestListener<PurchaseOrderEntity>(findViewById(R.id.smartRefreshLayout), orderData, adapter) {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PurchaseOrderEntity>) {
                super.onLoadComplete(api, request, result);
                // Totals are read only from refresh responses, so load-more pages never overwrite
                // them.
                if (request.isRefresh) {
                    val data = result.data;
                    if (data != null) {
                        findViewById<TextView>(R.id.tv_price).text = data.saleAmount;
                        findViewById<TextView>(R.id.tv_salesCount).text = data.saleNumber;
                        findViewById<TextView>(R.id.tv_orderCount).text = data.orderCount;
                    }
                }
            }
        });
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false);
        findViewById<_TextView>(R.id.tv_total).setOnClickListener(this);
        findViewById<_TextView>(R.id.tv_today).setOnClickListener(this);
        findViewById<_TextView>(R.id.tv_month).setOnClickListener(this);
        findViewById<_TextView>(R.id.tv_filter).setOnClickListener(this);

        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this);
        findViewById<_TextView>(R.id.tv_date).setOnClickListener(this);

        // When _reLoadData(false) returns false, no request follows, so the load-more indicator is
        // finished here directly.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if (!orderData._reLoadData(false)) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore();
            }
        }

        Utils.checkEditCleanEye(
            findViewById(R.id.edit_query),
            findViewById(R.id.iv_clean),
            null
        );
        // Only the IME search action is handled; returning false leaves other actions to default
        // handling.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts.hideInputMethod(findViewById(R.id.edit_query));
                keyword = findViewById<EditText>(R.id.edit_query).text.toString();

                refreshData();
                return@setOnEditorActionListener true;
            }
            return@setOnEditorActionListener false;
        }

        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Emptying the box, by typing or the clean icon, drops the keyword and reloads at
            // once; other edits wait for a search action.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.length == 0) {
                    keyword = null;
                    refreshData();
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // One row per order, each holding a nested list of its goods.
        adapter = object : _BaseRecyclerAdapter<PurchaseOrderEntity.Order>(R.layout.item_list_purchase_order) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: PurchaseOrderEntity.Order) {
                holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：" + s.orderCode;

                // Five status codes set a label; any other clears it.
                when (s.status) {
                    "10" -> holder.getView<TextView>(R.id.tv_status).text = "已关闭";
                    "20" -> holder.getView<TextView>(R.id.tv_status).text = "待付款";
                    "30" -> holder.getView<TextView>(R.id.tv_status).text = "待发货";
                    "40" -> holder.getView<TextView>(R.id.tv_status).text = "已发货";
                    "100" -> holder.getView<TextView>(R.id.tv_status).text = "已完成";
                    else -> holder.getView<TextView>(R.id.tv_status).text = "";
                }

                holder.getView<TextView>(R.id.tv_date).text = s.createTime;
                // Each bind makes a fresh inner adapter over that order's goodList, so recycled
                // rows never show another order's goods.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<PurchaseOrderEntity.Good>(R.layout.item_list_order_goods3, s.goodList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, good: PurchaseOrderEntity.Good) {
                        val iv_image = holder.getView<ImageView>(R.id.iv_image);
                        // goodsImages is comma-separated and only the first entry is loaded, so
                        // "a.jpg,b.jpg" loads "a.jpg" through refererUrl; a null field passes null
                        // to load.
                        Glide.with(iv_image).load(good.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(), RoundedCorners(dp(8))
                                )
                            )).into(iv_image);
                        holder.getView<TextView>(R.id.tv_name).text = good.goodsName;

                        // Package orders leave the attribute line empty; others join attrNames,
                        // quantity and termOfValidity into one line.
                        if (s.isPackage == "1") {
                            holder.getView<TextView>(R.id.tv_attr).text = "";
                        } else {
                            holder.getView<TextView>(R.id.tv_attr).text = "${good.attrNames}；${good.quantity}件装；效期 ${good.termOfValidity}"
                        }
                        holder.getView<TextView>(R.id.tv_market).text = "¥${good.price}";
                        holder.getView<TextView>(R.id.tv_count).text = "×${good.buyCount}";

                        // Goods rows set their own click handler that opens the same order detail,
                        // so tapping inside the nested list behaves like tapping the order.
                        holder.rootView.setOnClickListener {
                            Intents.internalStartActivity(this@PurchaseDetailActivity, AppOrderDetailActivity::class.java, arrayOf("extra_code" to s.orderCode))
                        }
                    }
                }

                // Opens the order detail screen keyed by orderCode.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@PurchaseDetailActivity, AppOrderDetailActivity::class.java, arrayOf("extra_code" to s.orderCode));
                }
            }

            // Layout the adapter uses when the list has no items.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

        };
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter;
    }

    /**
     * Works out the query from which view is selected, checking total, month, today and then
     * filter; with none selected, the previous values are sent again.
     */
    private fun refreshData() {
        // Clearing focus stops the edit box from holding focus during the reload.
        findViewById<EditText>(R.id.edit_query).clearFocus();

        val total = findViewById<_TextView>(R.id.tv_total).isSelected;
        val today = findViewById<_TextView>(R.id.tv_today).isSelected;
        val month = findViewById<_TextView>(R.id.tv_month).isSelected;

        if (total) {
            timeScope = "All";
            startDate = null;
            endDate = null;
        } else if (month) {
            timeScope = "Month";
            startDate = null;
            endDate = null;
        } else if (today) {
            timeScope = "Day";
            startDate = null;
            endDate = null;
        } else if (findViewById<_TextView>(R.id.tv_filter).isSelected) {
            // The filter branch keeps startDate and endDate as the dialog left them and sends only
            // those dates.
            timeScope = null;
        }

        orderData._refreshData(
            "goodsName" to keyword, "timeScope" to timeScope,
            "startDate" to startDate, "endDate" to endDate
        );
    }

    /**
     * Each preset tab deselects the other three views, writes its range into tv_date, then
     * reloads; the range text is display only and is not sent.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_total -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = true;
                findViewById<_TextView>(R.id.tv_today).isSelected = false;
                findViewById<_TextView>(R.id.tv_month).isSelected = false;
                findViewById<_TextView>(R.id.tv_filter).isSelected = false;

                val calendar = Calendar.getInstance();
                val now = format.format(calendar.time);
                // The total range runs from a fixed start day to today's date.
                findViewById<_TextView>(R.id.tv_date).text = "2023.05.25" + " - " + now;

                refreshData();
            }
            R.id.tv_today -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false;
                findViewById<_TextView>(R.id.tv_today).isSelected = true;
                findViewById<_TextView>(R.id.tv_month).isSelected = false;
                findViewById<_TextView>(R.id.tv_filter).isSelected = false;

                val calendar = Calendar.getInstance();

                val now = format.format(calendar.time);
                findViewById<_TextView>(R.id.tv_date).text = now + " - " + now;

                refreshData();
            }
            R.id.tv_month -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false;
                findViewById<_TextView>(R.id.tv_today).isSelected = false;
                findViewById<_TextView>(R.id.tv_month).isSelected = true;
                findViewById<_TextView>(R.id.tv_filter).isSelected = false;

                val calendar = Calendar.getInstance();
                // Moving to day 1 gives the month's first date; getActualMaximum then gives its
                // last day, 28 for February in a non-leap year, so the header spans the whole
                // month.
                calendar[Calendar.DAY_OF_MONTH] = 1;

                val m1 = format.format(calendar.time);

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                val m2 = format.format(calendar.time);

                findViewById<_TextView>(R.id.tv_date).text = m1 + " - " + m2

                refreshData();
            }
            // The previous flags are saved before filter is selected, so dismissing the dialog can
            // restore them.
            R.id.tv_filter, R.id.tv_date -> {
                val total_selected = findViewById<_TextView>(R.id.tv_total).isSelected
                val today_selected = findViewById<_TextView>(R.id.tv_today).isSelected;
                val month_selected = findViewById<_TextView>(R.id.tv_month).isSelected

                findViewById<_TextView>(R.id.tv_total).isSelected = false;
                findViewById<_TextView>(R.id.tv_today).isSelected = false;
                findViewById<_TextView>(R.id.tv_month).isSelected = false;
                findViewById<_TextView>(R.id.tv_filter).isSelected = true;

                DialogUtils.showSelectDate(this, {
                    // dialog dismissed without a choice: restore the previous selection
                    findViewById<_TextView>(R.id.tv_total).isSelected = total_selected;
                    // With the flags restored, the next refreshData derives the same scope as
                    // before the dialog opened.
                    findViewById<_TextView>(R.id.tv_today).isSelected = today_selected;
                    findViewById<_TextView>(R.id.tv_month).isSelected = month_selected;
                    findViewById<_TextView>(R.id.tv_filter).isSelected = false;
                }, { it1, it2 ->

                    findViewById<_TextView>(R.id.tv_date).text =
                        it1.replace("-", ".") + " - " + it2.replace("-", ".")

                    // The selection is set again here because this callback runs later, after the
                    // first lambda or other clicks may have changed it.
                    findViewById<_TextView>(R.id.tv_total).isSelected = false;
                    findViewById<_TextView>(R.id.tv_today).isSelected = false;
                    findViewById<_TextView>(R.id.tv_month).isSelected = false;
                    findViewById<_TextView>(R.id.tv_filter).isSelected = true;

                    // The header shows the dates with dots in place of dashes, while the raw
                    // strings from the dialog are kept for the request.
                    startDate = it1;
                    endDate = it2;

                    refreshData();
                });
            }
            // Unlike the empty-box path, this stores the text as it is, so an empty box sends an
            // empty string, not null.
            R.id.tv_search -> {
                keyword = findViewById<EditText>(R.id.edit_query).text.toString();
                refreshData();
            }
        }
    }
}
