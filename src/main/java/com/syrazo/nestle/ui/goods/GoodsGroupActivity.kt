/*
 * Shows a searchable list of grouped goods packages loaded from Api.GroupGoods, and opens a detail
 * screen for the package that is tapped. onCreate builds the views and adapter first. initRequest
 * then ties LoadData to the refresh layout and starts a refresh, whose result replaces the
 * adapter's items. A search from the keyboard or from tv_search stores the field text in keyword
 * and reloads with it as the "key" parameter. Clearing the field resets keyword to null and
 * reloads. The empty view reads keyword to choose its message and icon.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GroupGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRefreshRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.kotlin.Intents

import kotlinx.android.synthetic.main.activity_goods_group.*

import java.text.DecimalFormat

class GoodsGroupActivity : BaseActivity() {

    private lateinit var loadData: LoadData<List<GroupGoodsEntity>>
    private lateinit var adapter: _BaseRecyclerAdapter<GroupGoodsEntity>

    /**
     * Search text sent as "key"; null means no filter. It is also read when the empty view binds,
     * so it must be set before each refresh.
     */
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_group)

        // initView runs first so the lateinit adapter is assigned before any load completion calls
        // it.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GroupGoods, this)
        loadData._setOnLoadingListener(object :
            SimpleRefreshRequestListener<List<GroupGoodsEntity>>(smartRefreshLayout, loadData) {
            override fun __onComplete(request: HttpRequest, data: IHttpResult<List<GroupGoodsEntity>>?) {
                // Replaces the whole list with the response data; a null result passes null
                // through.
                adapter._setItemToUpdate(data?.getData())
            }
        })
        loadData._setRequestParams()
        // Starts the first load through the refresh layout rather than calling loadData directly.
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        tv_search.setOnClickListener(this)

        Utils.checkEditCleanEye(edit_query, iv_clean, null)

        // Returning true consumes only the search action; false leaves other editor actions to
        // their default handling.
        edit_query.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = edit_query.text.toString()
                refreshData()
                true
            } else {
                false
            }
        }

        edit_query.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Fires only when the field becomes empty, for example after the last character is
                // deleted. It then reloads the unfiltered list without pressing search.
                if (s.isEmpty()) {
                    keyword = null
                    refreshData()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        adapter = object : _BaseRecyclerAdapter<GroupGoodsEntity>(R.layout.item_list_goods_group) {
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                // isNullOrEmpty covers both null, after clearing, and "", after searching with an
                // empty field; both show the no-activities message.
                if (keyword.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_name).text = "暂无组合活动"
                    holder.getView<TextView>(R.id.tv_name)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_topic, 0, 0)
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = "暂无搜索结果"
                    holder.getView<TextView>(R.id.tv_name)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_group_goods, 0, 0)
                }
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, entity: GroupGoodsEntity) {
                // frontCoverImage holds a comma-separated list and only the first entry is shown.
                // split always returns at least one element, so an empty string still loads "".
                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                    .load(entity.frontCoverImage.split(",").firstOrNull()?.refererUrl()).into(holder.getView(R.id.iv_image))

                holder.getView<TextView>(R.id.tv_name).text = entity.packageName
                holder.getView<TextView>(R.id.tv_discount).text = "立省 ${entity.packageDiscount}"
                // OR-ing keeps the view's existing paint flags and adds strike-through to the
                // original price.
                holder.getView<TextView>(R.id.tv_market)?.paintFlags =
                    (holder.getView<TextView>(R.id.tv_market)?.paintFlags ?: 0) or Paint.STRIKE_THRU_TEXT_FLAG
                holder.getView<TextView>(R.id.tv_market).text = "原价¥${entity.packageOriginal}"
                // A blank price shows just "¥". Otherwise "0.##" drops trailing zeros and keeps at
                // most two decimals: "12.50" → "12.5", "12.00" → "12", "3.456" → "3.46".
                holder.getView<TextView>(R.id.tv_price).text = "¥${if (entity.pricePackage.isNullOrBlank()) ""
                    else DecimalFormat("0.##").format(_Doubles.toDouble(entity.pricePackage))}"


                // Runs after the prices are written so it can overwrite them; a child store
                // without buy permission sees masked prices.
                if (UserInfoManager.isChildStoreNoBuyPermission()){
                    holder.getView<TextView>(R.id.tv_market).text = "原价¥***"
                    holder.getView<TextView>(R.id.tv_price).text = "¥***"
                }
                holder.rootView.setOnClickListener {
                    // The detail screen receives packageRuleId under the "EXTRA-ID" key.
                    Intents.internalStartActivity(
                        this@GoodsGroupActivity,
                        GoodsGroupDetailActivity::class.java,
                        arrayOf<Pair<String, Any?>>("EXTRA-ID" to entity.packageRuleId)
                    )
                }
            }

        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    /**
     * Hides the keyboard, then reloads with the current keyword; a null keyword is still passed as
     * the "key" value.
     */
    fun refreshData() {
        _EditTexts.hideInputMethod(edit_query)
        loadData._refreshData("key" to keyword)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                keyword = edit_query.text.toString()
                refreshData()
            }
        }
    }
}
