/*
 * Shows a shopping cart as two lists: usable items, which can be checked, recounted and sent to
 * checkout, and invalid items, which can only be removed. A totals bar is kept in step with both
 * lists. onViewCreated builds both adapters in initView, then initRequest creates the list, update
 * and delete requests and starts the first list load. Every path that changes the lists or the
 * counts ends in calc, which recomputes count, price, select-all state and which panels show.
 * Typed quantities are checked against each item's lower bound, limit and step before an update is
 * sent. Order confirmation and goods detail are opened for a result, and an OK return triggers a
 * pull refresh.
 */
package com.syrazo.nestle.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ShopCarListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.order.OrderConfirmActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.helper._SoftKeyboardStateHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Integers
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own click listener: initView registers it on the close, select-all, submit and
 * go-shopping views, and onClick dispatches by view id.
 */
class ShopCarFragment : BaseFragment() {

    @SuppressLint("MissingInflatedId", "SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching to the container. Every later lookup goes through
        // requireView, so it only works once this view exists.
        return inflater.inflate(R.layout.activity_shopcar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first. The list callback set up in initRequest writes to adapter and
        // invalidAdapter, which initView assigns.
        initView()
        initRequest()
    }

    /**
     * Fetches the cart list. The pull-to-refresh listener reads it when the user pulls, which is
     * after initRequest has assigned it.
     */
    private lateinit var loadData: LoadData<ShopCarListEntity>

    private fun initRequest() {
        // The completion here does nothing. Each removal is applied in the block handed to delData
        // together with its id list.
        delData = LoadData(Api.ShopCarDel, this)
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {

            }
        })

        updateData = LoadData(Api.ShopCarUpdate, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // The quantity has changed, so totals are recomputed once the update completes.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                calc()
            }
        })

        loadData = LoadData(Api.ShopCarList, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<ShopCarListEntity>(this) {
            @SuppressLint("SetTextI18n")
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ShopCarListEntity>) {
                // finishRefresh(0) stops the refresh indicator with no delay. The error path below
                // does the same, so the indicator never stays spinning.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)

                // When the child store has no buy permission, both adapters are left as they are.
                // calc still runs, so the bar reflects whatever the adapters already hold.
                if (!UserInfoManager.isChildStoreNoBuyPermission()) {
                    result.data?.let {
                        // A null data leaves both lists unchanged, while a present one replaces
                        // the usable items wholesale.
                        adapter._setItemToUpdate(it.usableList)
                        // A null or empty invalid list clears the second adapter and hides its
                        // section. Otherwise the section is shown and its title carries the item
                        // count.
                        if (it.invalidList.isNullOrEmpty()) {
                            invalidAdapter._clearItemToUpdate()
                            requireView().findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.VISIBLE
                            invalidAdapter._setItemToUpdate(it.invalidList)

                            requireView().findViewById<TextView>(R.id.tv_title).text = "失效商品（${it.invalidList.size}）"
                        }
                    }
                }

                calc()
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<ShopCarListEntity>?, canRetry: Boolean, errorMessage: String?) {
                super.onLoadError(api, request, result, canRetry, errorMessage)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
            }
        })
        // Starts the first load only after all three listeners are in place.
        loadData._refreshData()
    }

    /**
     * updateData and delData are assigned in initRequest and used by row listeners and the
     * keyboard listener.
     */
    lateinit var updateData: LoadData<Void>
    lateinit var delData: LoadData<Void>
    /**
     * tempEditText and tempItem hold the quantity field and item that most recently gained focus.
     * The focus listener and the keyboard listener share them, and nothing here resets them to
     * null.
     */
    var tempEditText: EditText? = null
    var tempItem: ShopCarListEntity.Item? = null

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_goShop).setOnClickListener(this)
        //在 MainActivity 中不显示返回按钮
        if (activity is MainActivity) {
            requireView().findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.VISIBLE
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // Skips reloading while a list load is in flight, so pulls never stack overlapping
            // list requests.
            if (!loadData._isLoading()) loadData._reLoadData(true)
        }

        _SoftKeyboardStateHelper(requireActivity(), false)._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeight: Int) {

            }

            // Runs on keyboard close the same checks the focus listener runs on focus loss, so a
            // typed count is committed even when the field keeps focus.
            override fun onSoftKeyboardClosed() {
                tempEditText?.let { editText ->
                    val item = tempItem!!

                    // An unchanged text returns early, so no update request is sent.
                    if (editText.text.toString() == tempItem!!.buyCount.toString()) return@let

                    val count = _Integers.parseInt(editText.text.toString())

                    // A count of 0 restores the stored count silently, with no toast.
                    if (count == 0) {
                        editText.setText(item.buyCount.toString())
                        return@let
                    }

                    // Checks run in this order: lower bound, then limit, then step. Each rejection
                    // shows a toast and puts the stored count back.
                    if (count < item.buyCountLower) {
                        showToast("起购数量" + item.buyCountLower)
                        _EditTexts.setText(editText, item.buyCount.toString())
                        return@let
                    }

                    // A buyCountLimit of 0 means no cap.
                    if (item.buyCountLimit != 0 && count > item.buyCountLimit) {
                        showToast("限购" + item.buyCountLimit)
                        _EditTexts.setText(editText, item.buyCount.toString())
                        return@let
                    }

                    // The count must be the lower bound plus whole steps. With lower 6 and step 6,
                    // 15 gives (15-6)%6=3 and is rejected, while 18 gives 12%6=0 and is accepted.
                    if ((count - item.buyCountLower) % item.buyCountStep != 0) {
                        showToast("起购数量" + item.buyCountLower + "，按" + item.buyCountStep + "累加")
                        _EditTexts.setText(editText, item.buyCount.toString())
                        return@let
                    }

                    // The local count is set before the request, so calc in the update completion
                    // already sees the new value.
                    item.buyCount = count
                    updateData._requestData("id" to item.id, "buyCount" to count)
                }
            }
        })

        // Adapter for usable items. Each bind re-attaches every listener so it captures this row's
        // item s and its views, replacing those left from a recycled holder.
        val adapter = object : _BaseRecyclerAdapter<ShopCarListEntity.Item>(R.layout.item_list_car_goods) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShopCarListEntity.Item) {
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                // Loads the cover through refererUrl, center-cropped with 8dp rounded corners. A
                // null cover gives Glide a null model.
                Glide.with(iv_image).load(s.frontCoverImage?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                        .into(iv_image)
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName

                // The attribute line is hidden when attrNames is null or empty. Otherwise it joins
                // the attribute names, pack quantity and validity term.
                if (s.attrNames.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_attr).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_attr).visibility = View.VISIBLE

                    holder.getView<TextView>(R.id.tv_attr).text = s.attrNames + "；" + s.wrSpecQuantity + "件装；" + s.termOfValidity
                }

                holder.getView<TextView>(R.id.tv_price).text = s.price.formatRMB(14)

                val edit_count = holder.getView<EditText>(R.id.edit_count)
                // Gaining focus records this row in tempItem and tempEditText. Losing focus
                // validates the text against that recorded item.
                edit_count.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        tempItem = s
                        tempEditText = edit_count
                    } else {
                        tempEditText?.let { editText ->
                            val item = tempItem!!

                            if (editText.text.toString() == tempItem!!.buyCount.toString()) return@setOnFocusChangeListener

                            val count = _Integers.parseInt(editText.text.toString())

                            if (count == 0) {
                                editText.setText(item.buyCount.toString())
                                return@setOnFocusChangeListener
                            }

                            if (count < item.buyCountLower) {
                                _EditTexts.setText(editText, item.buyCount.toString())
                                showToast("起购数量" + item.buyCountLower)
                                return@setOnFocusChangeListener
                            }

                            if (item.buyCountLimit != 0 && count > item.buyCountLimit) {
                                _EditTexts.setText(editText, item.buyCount.toString())
                                showToast("限购" + item.buyCountLimit)
                                return@setOnFocusChangeListener
                            }

                            if ((count - item.buyCountLower) % item.buyCountStep != 0) {
                                showToast("起购数量" + item.buyCountLower + "，按" + item.buyCountStep + "累加")
                                _EditTexts.setText(editText, item.buyCount.toString())
                                return@setOnFocusChangeListener
                            }

                            item.buyCount = count
                            updateData._requestData("id" to item.id, "buyCount" to count)
                        }
                    }
                }
                // Writes the item's count on every bind, so a recycled holder shows this row's
                // value rather than the previous one.
                edit_count.setText(s.buyCount.toString())

                val iv_check = holder.getView<ImageView>(R.id.iv_check)
                // The check state lives on the item, so it survives rebinding. A tap flips it,
                // updates the icon and recomputes totals.
                iv_check.isSelected = s.isCheck
                iv_check.setOnClickListener {
                    s.isCheck = !s.isCheck
                    iv_check.isSelected = s.isCheck
                    calc()
                }

                val tv_del = holder.getView<View>(R.id.tv_del)
                tv_del.setOnClickListener {
                    // Steps down by one step. With buyCount 12, step 6 and lower 6, the value 6 is
                    // allowed. From 6 the value 0 falls below 6, so a toast is shown and no
                    // request is sent.
                    val value = s.buyCount - s.buyCountStep
                    if (value < s.buyCountLower) {
                        showToast("该宝贝不能再减少了")
                        return@setOnClickListener
                    }
                    // The item and the field are not changed on the click itself. The block handed
                    // to _refreshDataWithExtra applies the new count.
                    updateData._refreshDataWithExtra({
                        s.buyCount = value
                        edit_count.setText(s.buyCount.toString())
                    }, "id" to s.id, "buyCount" to value)
                }

                val tv_add = holder.getView<View>(R.id.tv_add)
                tv_add.setOnClickListener {
                    val value = s.buyCount + s.buyCountStep
                    // Steps up by one step, where a limit of 0 means no cap. With limit 20, step 6
                    // and count 18, the value 24 exceeds 20 and the tap is ignored without a
                    // toast.
                    if (s.buyCountLimit != 0 && value > s.buyCountLimit) return@setOnClickListener
                    updateData._refreshDataWithExtra({
                        s.buyCount = value
                        edit_count.setText(s.buyCount.toString())
                    }, "id" to s.id, "buyCount" to value)
                }

                // A long press shows the tools row, cancel hides it again, and remove sends a
                // delete.
                val layout_tools = holder.getView<View>(R.id.layout_tools)
                holder.rootView.setOnClickListener {
                    // Opens goods detail with request code 302. onActivityResult refreshes the
                    // cart when it returns OK.
                    Intents.internalStartActivityForResult(this@ShopCarFragment, GoodsDetailActivity::class.java, 302,
                            "EXTRA-ID" to s.skuId,
                            "extra_code" to s.d2bGoodsId)
                }
                holder.rootView.setOnLongClickListener {
                    layout_tools.visibility = View.VISIBLE
                    return@setOnLongClickListener true
                }
                holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                    layout_tools.visibility = View.GONE
                }
                holder.getView<View>(R.id.tv_remove).setOnClickListener {
                    // Sends an id list holding just this item. The block removes the item from
                    // this adapter and recomputes totals.
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(s)
                        calc()
                    }, "idList" to JSONArray().put(s.id))
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Stored in the field so calc, onClick and the list callback can reach it.
        this.adapter = adapter

        // Invalid items show only image, name and the remove tools. They have no quantity, check
        // or detail click, so they never count toward the totals.
        invalidAdapter = object : _BaseRecyclerAdapter<ShopCarListEntity.Item>(R.layout.item_list_car_goods2) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShopCarListEntity.Item) {
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(iv_image).load(s.frontCoverImage?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                        .into(iv_image)
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName

                val layout_tools = holder.getView<View>(R.id.layout_tools)
                holder.rootView.setOnLongClickListener {
                    layout_tools.visibility = View.VISIBLE
                    return@setOnLongClickListener true
                }
                holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                    layout_tools.visibility = View.GONE
                }
                holder.getView<View>(R.id.tv_remove).setOnClickListener {
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(s)
                        calc()
                    }, "idList" to JSONArray().put(s.id))
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).adapter = invalidAdapter
    }

    /**
     * Assigned in initView. calc and the list callback dereference it, which is why initView runs
     * before initRequest.
     */
    lateinit var adapter: _BaseRecyclerAdapter<ShopCarListEntity.Item>

    lateinit var invalidAdapter: _BaseRecyclerAdapter<ShopCarListEntity.Item>

    @SuppressLint("SetTextI18n")
    internal fun calc() {
        var isAllSelect = true
        var totalCount = 0
        var totalPrice = 0.0
        adapter.listData?.forEach {
            if (it.isCheck) {
                totalCount += it.buyCount
                // A price that does not parse as a number counts as 0.
                totalPrice += it.buyCount * (it.price.toDoubleOrNull() ?: 0.0)
            } else {
                isAllSelect = false
            }
        }

        if (adapter._isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }

        if (invalidAdapter._isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.VISIBLE
        }
        // The empty state shows only when both lists are empty. Otherwise the tip panel is shown
        // instead.
        if (adapter._isEmpty()) {
            if (invalidAdapter._isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.layout_tip).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_tip).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
        }

        // With nothing counted, select-all is forced off, since an empty usable list would
        // otherwise leave isAllSelect true.
        if (totalCount > 0) {
            requireView().findViewById<TextView>(R.id.tv_all).isSelected = isAllSelect
        } else {
            requireView().findViewById<TextView>(R.id.tv_all).isSelected = false
        }

        // The total is formatted to two decimals.
        requireView().findViewById<TextView>(R.id.tv_total).text = "¥${_Doubles.format(totalPrice, 2, true)}"
        requireView().findViewById<TextView>(R.id.tv_totalCount).text = "已选：" + totalCount.toString() + "个"
        requireView().findViewById<TextView>(R.id.tv_submit).text = "结算(" + totalCount.toString() + ")"
        // Checkout is enabled only while at least one checked item contributes a count.
        requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = totalCount > 0 || false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                requireView().findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
            }

            R.id.tv_all -> {
                // Flips the select-all view first, then copies its new state onto every usable
                // item. notifyDataSetChanged rebinds the rows so their icons follow.
                requireView().findViewById<TextView>(R.id.tv_all).isSelected = !requireView().findViewById<TextView>(R.id.tv_all).isSelected
                adapter.listData?.forEach {
                    it.isCheck = requireView().findViewById<TextView>(R.id.tv_all).isSelected
                }
                adapter.notifyDataSetChanged()

                calc()
            }

            R.id.tv_goShop -> {
                val intent = Intent(requireActivity(), MainActivity::class.java)
                // Reopens MainActivity with extra_index set to 1.
                intent.putExtra("extra_index", 1)
                startActivity(intent)
            }

            R.id.tv_submit -> {
                // Builds one JSON object per checked item, holding buyCount, goodsId (from
                // d2bGoodsId) and shoppingCartId. The array is passed as a string to order
                // confirmation under request code 301.
                val array = JSONArray()
                adapter.listData.forEach {
                    if (it.isCheck) {
                        val json = JSONObject()
                        json.put("buyCount", it.buyCount)
                        json.put("goodsId", it.d2bGoodsId)
                        json.put("shoppingCartId", it.id)
                        array.put(json)
                    }
                }
                Intents.internalStartActivityForResult(this, OrderConfirmActivity::class.java, 301, "extra_data" to array.toString())
            }

            else -> {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK return from either order confirmation (301) or goods detail (302) calls
        // autoRefresh, which goes through the refresh listener and reloads the list.
        if (resultCode == Activity.RESULT_OK && (requestCode == 301 || requestCode == 302)) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }
    }
}
