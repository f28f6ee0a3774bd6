/*
 * Presents a bottom-aligned store picker filled from Api.StoreList, requested with shopType "2"
 * and the signed-in store's id. When that store itself has shopType "1", the completion callback
 * puts a row built from its id and shopName ahead of the server rows. Row taps set selectStore and
 * rebind the list, reset clears it, and confirm passes it, possibly null, to _callBackListener
 * with code 1 before closing. showDialog shows the dialog directly on a cache hit and otherwise
 * shows it only once the request completes.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.StoreListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class SelectStoreDialog(private val curActivity: Activity) : BaseDialog(curActivity), View.OnClickListener {
    private lateinit var loadData: LoadData<List<StoreListEntity>>
    private lateinit var adapter: _BaseRecyclerAdapter<StoreListEntity>
    /**
     * Chosen store, or null for none; rows are compared to it by id.
     */
    private var selectStore: StoreListEntity? = null

    init {
        setContentView(R.layout.dialog_select_store)
        initView()
        initRequest()
    }

    private fun initRequest() {

        loadData = LoadData(Api.StoreList, curActivity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<StoreListEntity>>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<StoreListEntity>>) {
                //当前门店 shopType 为 1 时，放在列表首位
                val list = ArrayList<StoreListEntity>()
                // Example: a current store with shopType "1", id "8" and name "Main" yields a
                // first row labelled "[8]Main". If the server also returns id "8", both rows share
                // that id and highlight together. With no current store, or any other shopType,
                // only server rows are listed.
                if (UserInfoManager.store?.shopType == "1") {
                    list.add(StoreListEntity("", UserInfoManager?.store?.id ?: "", "", UserInfoManager?.store?.shopName ?: ""))
                }
                (result.data as List<StoreListEntity>?)?.let {
                    // A null or empty result adds nothing, so the list may hold only the prepended
                    // row or be empty.
                    if (it.isNotEmpty())
                        list.addAll(it)
                }
                adapter._setItemToUpdate(list)
                this@SelectStoreDialog.show()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        _setBackgroundColor(Color.TRANSPARENT)
        setGravity(Gravity.BOTTOM, 0.8f)

        adapter = object : _BaseRecyclerAdapter<StoreListEntity>(R.layout.item_list_select_item) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreListEntity) {
                holder.getView<TextView>(R.id.tv_name).setText("[" + s.id + "]" + s.shopName)
                holder.getView<View>(R.id.layout_name).setSelected(selectStore?.id == s.id)
                holder.getView<View>(R.id.layout_name).setOnClickListener {
                    selectStore = s
                    notifyDataSetChanged()
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_confirm -> {
                // Confirm does not require a pick; a null selectStore is passed to the listener as
                // is.
                _callBackListener?.callBack(1, selectStore)
                dismiss()
            }
            R.id.tv_reset -> {
                selectStore = null
                adapter?.notifyDataSetChanged()
            }

        }
    }

    /***
     * 显示弹框。自带刷新数据，有缓存不刷新
     */
    fun showDialog() {
        if (loadData?._hasCache()!!) {
            this@SelectStoreDialog.show()
        } else {
            // These filter pairs are sent with the refresh. The store id may be null when
            // UserInfoManager holds no store, and the dialog appears from __onComplete once the
            // data returns.
            loadData?._refreshData("shopType" to "2", "shopIdStringList" to UserInfoManager?.store?.id)

        }
    }
}
