/*
 * Shows the user's shopping cart: it loads the cart from the server, puts usable items in one list
 * and invalid items in a second, and lets the user change quantities, select items, delete items
 * and send the selected ones to order confirmation. Every load, quantity update, check toggle and
 * deletion ends in calc(), which recomputes the totals and which sections are visible. The fields
 * tempItem and tempEditText link the focus listener, which records the row being edited, to the
 * keyboard-close and focus-loss handlers, which check the typed count and send it. Returning from
 * goods detail or order confirmation with RESULT_OK triggers a refresh.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ShopCarListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.helper._SoftKeyboardStateHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Integers
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_shopcar.*
import org.json.JSONArray
import org.json.JSONObject

class ShopCarActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadData: LoadData<ShopCarListEntity>
    /**
     * Row whose count box most recently gained focus. It is only assigned on focus gain and stays
     * set afterwards, so a later keyboard close checks the same row again.
     */
    var tempItem: ShopCarListEntity.Item? = null
    /**
     * Count box that goes with tempItem; a null value tells both handlers that no box has been
     * focused yet.
     */
    var tempEditText: EditText? = null
    /**
     * Removal request. Its own completion callback is empty; the list change for each click is
     * passed as a lambda to _refreshDataWithExtra.
     */
    lateinit var delData: LoadData<Void>
    /**
     * Quantity update request; each completion runs calc so totals reflect the new count.
     */
    lateinit var updateData: LoadData<Void>
    lateinit var adapter: _BaseRecyclerAdapter<ShopCarListEntity.Item>
    lateinit var invalidAdapter: _BaseRecyclerAdapter<ShopCarListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        // The layout must be set before initView touches the synthetic views. initView must run
        // before initRequest, because the load completion uses the lateinit adapters.
        setContentView(R.layout.activity_shopcar)
        initView()
        initRequest()
    }

    private fun initRequest() {
        delData = LoadData(Api.ShopCarDel, this)
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(loader: HttpRequest, result: IHttpResult<Void>) {

            }
        })
        updateData = LoadData(Api.ShopCarUpdate, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(loader: HttpRequest, result: IHttpResult<Void>) {
                calc()
            }
        })
        loadData = LoadData(Api.ShopCarList, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<ShopCarListEntity>(this) {
            override fun __onComplete(loader: HttpRequest, result: IHttpResult<ShopCarListEntity>) {
                // Stops the pull-to-refresh indicator with no delay; the error path below does the
                // same so the indicator never stays stuck.
                smartRefreshLayout.finishRefresh(0)
                // Without buy permission the adapters are not filled, so on a first load they stay
                // empty and calc shows the empty layout.
                if (!UserInfoManager.isChildStoreNoBuyPermission()){
                    // 有购买权限时才展示购物车商品
                    result.data?.let {
                        adapter._setItemToUpdate(it.usableList)
                        // An empty invalid list clears the old invalid rows and hides their
                        // section.
                        if (it.invalidList.isNullOrEmpty()) {
                            invalidAdapter._clearItemToUpdate()
                            layout_goods2.visibility = View.GONE
                        } else {
                            layout_goods2.visibility = View.VISIBLE
                            invalidAdapter._setItemToUpdate(it.invalidList)
                            // The section title includes the invalid item count, for example 3
                            // items gives a title ending in (3).
                            tv_title.text = "失效商品（${it.invalidList.size}）"
                        }
                    }
                }
                // Runs even when data is null or permission is missing, so totals and visibility
                // always match the adapters.
                calc()
            }

            override fun onLoadError(api: Api, loader: HttpRequest, result: IHttpResult<ShopCarListEntity>?, isAssertToast: Boolean, message: String?) {
                super.onLoadError(api, loader, result, isAssertToast, message)
                smartRefreshLayout.finishRefresh(0)
            }
        })
        // First load of the cart when the screen opens.
        loadData._refreshData()
    }

    private fun initView() {
        iv_close.setOnClickListener(this)
        tv_all.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        tv_goShop.setOnClickListener(this)
        smartRefreshLayout.setOnRefreshListener {
            // Ignores the pull gesture while a load is running; that load's completion still ends
            // the indicator.
            if (!loadData._isLoading()) loadData._reLoadData(true)
        }
        // Closing the keyboard may not move focus, so the typed count is also checked here with
        // the same rules the focus-loss handler uses.
        _SoftKeyboardStateHelper(this, false)._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
            }

            override fun onSoftKeyboardClosed() {
                if (tempEditText != null) {
                    val item = tempItem!!
                    val editText = tempEditText!!
                    val text = editText.text.toString()
                    // An unchanged count sends no request.
                    if (text == tempItem!!.buyCount.toString()) return
                    val input = _Integers.parseInt(text)
                    // A zero result restores the stored count without a toast.
                    if (input == 0) {
                        editText.setText("${item.buyCount}")
                        return
                    }
                    // Rules run in order: minimum, then limit (0 means no limit), then step. With
                    // minimum 2 and step 3, only 2, 5, 8… pass; an input of 6 gives (6-2)%3=1 and
                    // is rejected.
                    if (input < item.buyCountLower) {
                        showToast("起购数量${item.buyCountLower}")
                        _EditTexts.setText(editText, "${item.buyCount}")
                        return
                    }
                    if (item.buyCountLimit != 0 && input > item.buyCountLimit) {
                        val str = "限购${item.buyCountLimit}"
                        showToast(str)
                        _EditTexts.setText(editText, "${item.buyCount}")
                        return
                    }
                    if ((input - item.buyCountLower) % item.buyCountStep != 0) {
                        val str = "起购数量${item.buyCountLower}，按${item.buyCountStep}累加"
                        showToast(str)
                        _EditTexts.setText(editText, "${item.buyCount}")
                        return
                    }
                    // The model is changed before the request, so the calc that runs on completion
                    // already uses the new count.
                    item.buyCount = input
                    updateData._requestData("id" to item.id,
                            "buyCount" to input)
                }
            }
        })
        // Binds usable cart rows: image, name, attributes, price, count box, check icon, plus and
        // minus buttons, detail link and long-press delete.
        adapter = object : _BaseRecyclerAdapter<ShopCarListEntity.Item>(R.layout.item_list_car_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, shopcar: ShopCarListEntity.Item) {
                val image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(image)
                        .load(shopcar.frontCoverImage?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))))
                        .into(image)
                holder.getView<TextView>(R.id.tv_name).text = shopcar.goodsName

                // The attribute line joins attrNames, the pack quantity and the validity term, and
                // it is hidden when attrNames is empty.
                if (shopcar.attrNames.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_attr).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_attr).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_attr).text = shopcar.attrNames + "；${shopcar.wrSpecQuantity}件装" + "；${shopcar.termOfValidity}"

                }



                holder.getView<TextView>(R.id.tv_price).text = formatRMB(shopcar.price, 14)

                val editText = holder.getView<EditText>(R.id.edit_count)
                // Focus gain records the row; focus loss checks the typed count against the same
                // rules as the keyboard handler.
                editText.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        tempItem = shopcar
                        tempEditText = editText
                    } else if (tempEditText != null) {
                        // 失去焦点时校验的是最近一次获得焦点的输入框
                        val item = tempItem!!
                        val focusEdit = tempEditText!!
                        val text = focusEdit.text.toString()
                        if (text == tempItem!!.buyCount.toString()) return@setOnFocusChangeListener
                        val input = _Integers.parseInt(text)
                        if (input == 0) {
                            focusEdit.setText("${item.buyCount}")
                            return@setOnFocusChangeListener
                        }
                        if (input < item.buyCountLower) {
                            _EditTexts.setText(focusEdit, "${item.buyCount}")
                            showToast("起购数量${item.buyCountLower}")
                            return@setOnFocusChangeListener
                        }
                        if (item.buyCountLimit != 0 && input > item.buyCountLimit) {
                            _EditTexts.setText(focusEdit, "${item.buyCount}")
                            showToast("限购${item.buyCountLimit}")
                            return@setOnFocusChangeListener
                        }
                        if ((input - item.buyCountLower) % item.buyCountStep != 0) {
                            showToast("起购数量${item.buyCountLower}，按${item.buyCountStep}累加")
                            _EditTexts.setText(focusEdit, "${item.buyCount}")
                            return@setOnFocusChangeListener
                        }
                        item.buyCount = input
                        updateData._requestData("id" to item.id,
                                "buyCount" to input)
                    }
                }

                // Rows are recycled, so the count is written on every bind to replace a stale
                // value.
                editText.setText("${shopcar.buyCount}")
                // The check state lives on the item, so it survives rebinding. calc then updates
                // the totals and the select-all state.
                holder.getView<ImageView>(R.id.iv_check).apply {
                    isSelected = shopcar.isCheck
                    setOnClickListener {
                        shopcar.isCheck = !shopcar.isCheck
                        isSelected = shopcar.isCheck
                        calc()
                    }
                }
                val delView = holder.getView<View>(R.id.tv_del)
                delView.setOnClickListener {
                    // Minus button: with count 5, step 3 and minimum 2, the new count 2 is
                    // allowed; from 2 the result is -1, which is below 2, so the toast shows
                    // instead.
                    val buy = shopcar.buyCount - shopcar.buyCountStep
                    if (buy < shopcar.buyCountLower) {
                        showToast("该宝贝不能再减少了")
                        return@setOnClickListener
                    }
                    // The new count is written to the model and the box through the lambda passed
                    // with the request, not before the call.
                    updateData._refreshDataWithExtra({
                        shopcar.buyCount = buy
                        editText.setText("${shopcar.buyCount}")

                    }, "id" to shopcar.id, "buyCount" to buy)
                }
                val addView = holder.getView<View>(R.id.tv_add)
                addView.setOnClickListener {
                    // Plus button: a count above a nonzero limit is silently ignored, with no
                    // toast, unlike the minus button.
                    val buy = shopcar.buyCount + shopcar.buyCountStep
                    //buyCountLimit 0 没限制
                    if (shopcar.buyCountLimit != 0 && buy > shopcar.buyCountLimit) return@setOnClickListener
                    updateData._refreshDataWithExtra({
                        shopcar.buyCount = buy
                        editText.setText("${shopcar.buyCount}")
                    }, "id" to shopcar.id, "buyCount" to buy)
                }
                // Long-press reveals the tool layout holding cancel and remove; cancel hides it
                // again.
                val cancel = holder.getView<View>(R.id.layout_tools)
                holder.rootView.setOnClickListener {
                    // Opens goods detail with request code 22; onActivityResult refreshes on
                    // RESULT_OK.
                    Intents.internalStartActivityForResult(this@ShopCarActivity, GoodsDetailActivity::class.java, 22, arrayOf("EXTRA-ID" to shopcar.skuId, "extra_code" to shopcar.d2bGoodsId))
                }
                holder.rootView.setOnLongClickListener {
                    cancel.visibility = View.VISIBLE
                    true
                }
                holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                    cancel.visibility = View.GONE
                }
                val removeView = holder.getView<View>(R.id.tv_remove)
                removeView.setOnClickListener {
                    // Sends a one-id array; the lambda removes the row from this adapter and
                    // recomputes totals.
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(shopcar)
                        calc()
                    }, "idList" to JSONArray().put(shopcar.id))
                }
            }
        }
        recyclerView.adapter = adapter



        // Binds invalid rows: only image, name and long-press delete, with no count, check or
        // detail link.
        invalidAdapter = object : _BaseRecyclerAdapter<ShopCarListEntity.Item>(R.layout.item_list_car_goods2) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, shopcar: ShopCarListEntity.Item) {
                val image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(image)
                        .load(shopcar.frontCoverImage?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))))
                        .into(image)
                holder.getView<TextView>(R.id.tv_name).text = shopcar.goodsName
                val cancel = holder.getView<View>(R.id.layout_tools)
                holder.rootView.setOnLongClickListener {
                    cancel.visibility = View.VISIBLE
                    true
                }
                holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                    cancel.visibility = View.GONE
                }
                val removeView = holder.getView<View>(R.id.tv_remove)
                removeView.setOnClickListener {
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(shopcar)
                        calc()
                    }, "idList" to JSONArray().put(shopcar.id))
                }
            }
        }
        recyclerView2.adapter = invalidAdapter


    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_all -> {
                // Select-all flips the header and copies its state to every usable item;
                // notifyDataSetChanged rebinds the check icons.
                tv_all.isSelected = !tv_all.isSelected
                adapter.listData?.forEach {
                    it.isCheck = tv_all.isSelected
                }
                adapter.notifyDataSetChanged()
                calc()
            }
            R.id.tv_submit -> {
                // Builds one object per checked usable item with buyCount, goodsId (from
                // d2bGoodsId) and shoppingCartId, then passes the array as a string. calc keeps
                // this button disabled when nothing is checked.
                val arr = JSONArray()
                adapter.listData.forEach {
                    if (it.isCheck) {
                        val subObj = JSONObject()
                        subObj.put("buyCount", it.buyCount)
                        subObj.put("goodsId", it.d2bGoodsId)
                        subObj.put("shoppingCartId", it.id)
                        arr.put(subObj)
                    }
                }
                // Request code 55 lets onActivityResult refresh the cart after a confirmed order.
                Intents.internalStartActivityForResult(this, OrderConfirmActivity::class.java, 55, arrayOf("extra_data" to arr.toString()))
            }
            R.id.iv_close -> {
                // Closing hides the tip, but the next calc shows it again whenever either list has
                // items.
                layout_tip.visibility = View.GONE
            }
            R.id.tv_goShop -> {
                // Goes back to the main screen with extra_index 1.
                Intent(this, MainActivity::class.java).let {
                    it.putExtra("extra_index", 1)
                    startActivity(it)
                }
            }
        }
    }

    /**
     * Counts and prices only checked usable items, and a price string that cannot be parsed counts
     * as 0. Two checked rows of 2 × "12.50" and 1 × "3" give count 3 and money 28.0.
     */
    fun calc() {
        var count = 0
        var money = 0.0
        var isAllCheck = true
        adapter.listData?.forEach {
            if (it.isCheck) {
                count += it.buyCount
                money += it.buyCount * (it.price.toDoubleOrNull() ?: 0.0)
            } else isAllCheck = false
        }
        // Each list's own container is shown only when that adapter has rows.
        if (adapter._isEmpty()) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
        }
        if (invalidAdapter._isEmpty()) {
            layout_goods2.visibility = View.GONE
        } else {
            layout_goods2.visibility = View.VISIBLE

        }

        // The empty layout appears only when both lists are empty; otherwise the tip shows.
        if (adapter._isEmpty()) {
            if (invalidAdapter._isEmpty()) {
                layout_empty.visibility = View.VISIBLE
                layout_tip.visibility = View.GONE
            } else {
                layout_tip.visibility = View.VISIBLE
                layout_empty.visibility = View.GONE
            }
        } else {
            layout_tip.visibility = View.VISIBLE
            layout_empty.visibility = View.GONE

        }

        // An empty or fully unchecked list leaves isAllCheck true but count 0, so the count check
        // keeps select-all off in that case.
        if (count > 0) tv_all.isSelected = isAllCheck
        else tv_all.isSelected = false

        tv_total.text = "¥${_Doubles.format(money, 2, true)}"
        tv_totalCount.text = "已选：${count}个"
        tv_submit.text = "结算($count)"
        // The submit button is enabled only when at least one unit is selected.
        tv_submit.isEnabled = count > 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Both the goods detail return and the order confirmation return reload the cart.
                22, 55 -> smartRefreshLayout.autoRefresh()
            }
        }
    }
}
