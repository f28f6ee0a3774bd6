/*
 * Runs a goods search screen with a keyword box, saved search history, three sort tabs and a
 * refreshable result list. Every search path sets keyword (and sortType for the tabs) and goes
 * through refreshData: the keyboard action, the search button, a history chip, a tab, or a keyword
 * passed in the intent. refreshData records the keyword in history and asks loadData to reload the
 * list. onCreate must run initView before initRequest, because the list listener takes the goods
 * adapter. initRequest must run before initData, because initData may click the default tab, which
 * uses loadData.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.History
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.helper._SoftKeyboardStateHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager._SQLManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Span
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

class GoodsSearchActivity : BaseActivity() {
    /**
     * Pages results from Api.GoodsList into adapter through the listener set in initRequest; it is
     * lateinit, so any refreshData before initRequest would throw.
     */
    private lateinit var loadData: LoadData<GoodsListEntity>
    /**
     * Built in initRequest; when its request completes, the share dialog opens with the returned
     * data.
     */
    private var qrcodeData: LoadData<WxGoodsEntity>? = null
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    private lateinit var historyAdapter: _BaseRecyclerAdapter<String>
    /**
     * Null or empty means no search term; initData and the text watcher show the history panel
     * only in that state.
     */
    private var keyword: String? = null
    /**
     * Stays null until a tab is clicked; the default tab sets "1", the sales tab "3" or "4", the
     * price tab "5" or "6".
     */
    private var sortType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_search)
        // May be null when the screen is opened without the "extra_data" extra.
        keyword = intent?.getStringExtra("extra_data")

        initView()
        initRequest()
        initData()
    }

    private fun initData() {
        // With a passed keyword, performClick runs the default-tab branch of onClick, which
        // selects it, sets sortType "1" and searches immediately.
        if (keyword.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_history).visibility = View.VISIBLE
            findViewById<_TextView>(R.id.tv_default).isSelected = true
        } else {
            findViewById<LinearLayout>(R.id.layout_history).visibility = View.GONE
            findViewById<_TextView>(R.id.tv_default).performClick()
        }

        // Loads the 20 most recent History rows, newest first by currentDate, and keeps only their
        // keyword strings.
        _SQLManager.query(this, History::class.java)
            .orderDesc("currentDate")
            .limit(0, 20)
            .list {
                historyAdapter._setItemToUpdate(it.map { d -> d.keyword })
                // itemCount is capped at 10 while collapsed, so compare against the full list
                if (historyAdapter.listData.size > 10) {
                    findViewById<_TextView>(R.id.tv_expand).visibility = View.VISIBLE
                }
                // The title row holds the delete button, so it is hidden while there is no history
                // to delete.
                if (historyAdapter._isEmpty()) {
                    findViewById<RelativeLayout>(R.id.layout_historyTitle).visibility = View.GONE
                } else {
                    // Checked again so that loaded history does not reopen the panel over results
                    // for a passed keyword.
                    if (keyword.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.layout_history).visibility = View.VISIBLE
                    }
                    findViewById<RelativeLayout>(R.id.layout_historyTitle).visibility = View.VISIBLE
                }
            }
    }

    private fun initRequest() {
        qrcodeData = LoadData<WxGoodsEntity>(Api.WxGoodsQR, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this@GoodsSearchActivity) {
                override fun __onComplete(httpRequest: HttpRequest, iHttpResult: IHttpResult<WxGoodsEntity>) {
                    DialogUtils.showShareGoods(this@GoodsSearchActivity, iHttpResult.data)
                }
            })
        }
        loadData = LoadData<GoodsListEntity>(Api.GoodsList, this).apply {
            // super.onLoadComplete runs first so the adapter is filled before the list scrolls.
            _setOnLoadingListener(object : SimpleListRequestListener<GoodsListEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), this, adapter) {
                override fun onLoadComplete(api: Api?, httpRequest: HttpRequest, iHttpResult: IHttpResult<GoodsListEntity>) {
                    super.onLoadComplete(api, httpRequest, iHttpResult)
                    // Only a refresh jumps back to the top; loading further pages keeps the
                    // current scroll position.
                    if (httpRequest.isRefresh) {
                        this@GoodsSearchActivity.findViewById<_RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    }
                }
            })
        }
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_default).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_sales).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_price).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_del).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_expand).setOnClickListener(this)

        _SoftKeyboardStateHelper(this, false)._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightinPix: Int) {}
            // Closing the keyboard also drops focus from the search box.
            override fun onSoftKeyboardClosed() {
                findViewById<EditText>(R.id.edit_query).clearFocus()
            }
        })

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods2) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {
                // Crops the cover to 8dp rounded corners and uses the same gray drawable while
                // loading, on error and when the URL is null.
                Glide.with(holder.getView<View>(R.id.iv_image) as ImageView)
                    .load(s.frontCoverImage?.refererUrl())
                    .apply(
                        RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp)))
                            .error(R.drawable.round_gray_8_bg)
                            .placeholder(R.drawable.round_gray_8_bg)
                            .fallback(R.drawable.round_gray_8_bg)
                    )
                    .into(holder.getView<ImageView>(R.id.iv_image))

                // tradeType "1" shows a plain name and an empty tax line; any other value prefixes
                // the name with an image span and shows a tax line.
                if (s.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<TextView>(R.id.tv_tax).text = ("")
                } else {
                    holder.getView<TextView>(R.id.tv_name).setText(_Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" " + s.goodsName).build())
                    // A null or blank taxes value leaves nothing between the currency sign and the
                    // suffix; otherwise it is formatted to 2 decimals.
                    holder.getView<TextView>(R.id.tv_tax).text = ("税金:¥${s.taxes?.takeIf { it.isNotBlank() }?.let { _Doubles.format(it.toDouble(), 2, true) } ?: ""}起")
                }
                holder.getView<TextView>(R.id.tv_attr).text = s.attrNames + "；${s.quantity}件装"

                // The price is masked as "¥***" only for tradeType "1" items when UserInfoManager
                // reports no buy permission.
                if (s.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                    holder.getView<TextView>(R.id.tv_price).setText(_Span.newSpan("¥***").setTextSize(12).build())
                } else {
                    holder.getView<TextView>(R.id.tv_price).text = s.priceRetail.formatRMBPrice(12, 18)
                }

                // Opens the detail screen with the item's skuId and quantity.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                        this@GoodsSearchActivity,
                        GoodsDetailActivity::class.java,
                        arrayOf("EXTRA-ID" to s.skuId, "extra_data" to s.quantity)
                    )
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            // Reuses the shared empty layout, setting its own message and a top icon.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无搜索结果"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_search, 0, 0)
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Reacts only when the text becomes empty: it clears keyword and the results and
                // goes back to the history view, so a later tab click searches with no keyword.
                if (charSequence?.length == 0) {
                    keyword = null
                    findViewById<LinearLayout>(R.id.layout_history).visibility = View.VISIBLE
                    adapter._clearItemToUpdate()
                    if (historyAdapter._isEmpty()) {
                        findViewById<RelativeLayout>(R.id.layout_historyTitle).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.layout_historyTitle).visibility = View.VISIBLE
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        Utils.checkEditCleanEye(findViewById<EditText>(R.id.edit_query), findViewById<ImageView>(R.id.iv_clean), null)

        historyAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_goods_attr) {
            // Clicking a chip fills the search box and searches; refreshData then moves that
            // keyword to the front.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                holder.getView<TextView>(R.id.tv_name).text = (s)
                holder.rootView.setOnClickListener {
                    _EditTexts.setText(findViewById<EditText>(R.id.edit_query), s)
                    keyword = s
                    refreshData()
                }
            }

            // Shows at most 10 chips until tv_expand is selected; with 15 entries, 10 show
            // collapsed and 15 show expanded.
            override fun getItemCount(): Int {
                return if (findViewById<_TextView>(R.id.tv_expand).isSelected) {
                    super.getItemCount()
                } else {
                    Math.min(10, super.getItemCount())
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewHistory).adapter = historyAdapter
    }

    /**
     * Hides the keyboard, updates history for a non-empty keyword, hides the history panel and
     * reloads the list.
     */
    private fun refreshData() {
        _EditTexts.hideInputMethod(findViewById<EditText>(R.id.edit_query))
        // An empty keyword is not saved, but the request is still sent with an empty or null
        // keyword.
        if (keyword.isNullOrEmpty().not()) {
            _SQLManager.saveAsync(History(keyword, System.currentTimeMillis()))
            // Removing any existing copy before inserting at 0 keeps entries unique and newest
            // first: ["a","b","c"] after searching "b" becomes ["b","a","c"].
            if (historyAdapter.listData.contains(keyword)) {
                historyAdapter.listData.remove(keyword)
            }
            historyAdapter._addItemToUpdate(0, keyword!!)
        }
        findViewById<LinearLayout>(R.id.layout_history).visibility = View.GONE
        // The same keyword is sent under both goodsName and key, together with the current
        // sortType.
        loadData._refreshDataWithQueue("goodsName" to keyword, "key" to keyword, "sortType" to sortType)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                // Reads the box as-is, so an empty box still triggers a search.
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
            R.id.tv_default -> {
                // Selects only the default tab; the other two lose selection but keep their
                // checked state and arrow.
                findViewById<_TextView>(R.id.tv_default).isSelected = true
                findViewById<_TextView>(R.id.tv_sales).isSelected = false
                findViewById<_TextView>(R.id.tv_price).isSelected = false
                sortType = "1"
                refreshData()
            }
            R.id.tv_sales -> {
                // The first click on the sales tab selects it, checks it and sets "4". Later
                // clicks flip the checked state between "4" and "3", swapping the arrow drawable
                // each time.
                if (findViewById<_TextView>(R.id.tv_sales).isSelected) {
                    findViewById<_TextView>(R.id.tv_sales).isChecked = !findViewById<_TextView>(R.id.tv_sales).isChecked
                    if (findViewById<_TextView>(R.id.tv_sales).isChecked) {
                        findViewById<_TextView>(R.id.tv_sales).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                        sortType = "4"
                    } else {
                        findViewById<_TextView>(R.id.tv_sales).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort2, 0)
                        sortType = "3"
                    }
                } else {
                    findViewById<_TextView>(R.id.tv_default).isSelected = false
                    findViewById<_TextView>(R.id.tv_sales).isSelected = true
                    findViewById<_TextView>(R.id.tv_price).isSelected = false
                    findViewById<_TextView>(R.id.tv_sales).isChecked = true
                    findViewById<_TextView>(R.id.tv_sales).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                    sortType = "4"
                }
                refreshData()
            }
            R.id.tv_price -> {
                // Works the same way as the sales tab: the first click sets "6", and later clicks
                // alternate between "5" and "6".
                if (findViewById<_TextView>(R.id.tv_price).isSelected) {
                    findViewById<_TextView>(R.id.tv_price).isChecked = !findViewById<_TextView>(R.id.tv_price).isChecked
                    if (findViewById<_TextView>(R.id.tv_price).isChecked) {
                        findViewById<_TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                        sortType = "6"
                    } else {
                        findViewById<_TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort2, 0)
                        sortType = "5"
                    }
                } else {
                    findViewById<_TextView>(R.id.tv_default).isSelected = false
                    findViewById<_TextView>(R.id.tv_sales).isSelected = false
                    findViewById<_TextView>(R.id.tv_price).isSelected = true
                    findViewById<_TextView>(R.id.tv_price).isChecked = true
                    findViewById<_TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                    sortType = "6"
                }
                refreshData()
            }
            R.id.iv_del -> {
                // Empties the in-memory list first, hides its title and expand toggle, then
                // deletes every stored History row.
                historyAdapter._clearItemToUpdate()
                findViewById<RelativeLayout>(R.id.layout_historyTitle).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_expand).visibility = View.GONE
                _SQLManager.clearAllAsync(History::class.java)
            }
            R.id.tv_expand -> {
                // Flipping the selected state changes what getItemCount returns, so
                // notifyDataSetChanged is needed to re-bind the chips.
                findViewById<_TextView>(R.id.tv_expand).isSelected = !findViewById<_TextView>(R.id.tv_expand).isSelected
                historyAdapter.notifyDataSetChanged()
            }
        }
    }
}
