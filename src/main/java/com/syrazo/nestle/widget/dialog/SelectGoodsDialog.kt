/*
 * Presents a bottom-aligned list of purchase goods loaded through LoadData from Api.PurchaseGoods
 * and lets the user mark one item. The adapter and the click handler share the selectGoods field.
 * Tapping a row stores it and rebinds the list, reset clears it, and confirm hands it to
 * _callBackListener with code 1. showDialog is the entry point: on a cache hit it shows the dialog
 * at once, and otherwise it starts a refresh so the dialog is shown from the request's completion
 * callback.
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
import com.syrazo.nestle.entity.PurchaseGoodsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.toast

class SelectGoodsDialog(private val curActivity: Activity,val hasRestBtn:Boolean=true) : BaseDialog(curActivity), View.OnClickListener {
    private lateinit var loadData: LoadData<List<PurchaseGoodsEntity>>
    private lateinit var adapter: _BaseRecyclerAdapter<PurchaseGoodsEntity>
    /**
     * Current pick, or null for none. Rows are matched to it by skuId, so a reloaded list still
     * highlights an item with the same skuId.
     */
    private var selectGoods: PurchaseGoodsEntity? = null

    init {
        // The layout must be set before initView, which looks up its views.
        setContentView(R.layout.dialog_select_goods)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.PurchaseGoods, curActivity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<PurchaseGoodsEntity>>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<PurchaseGoodsEntity>>) {
                adapter._setItemToUpdate(result.data as List<PurchaseGoodsEntity>?)
                // On the refresh path, this is where the dialog first becomes visible, after the
                // list has been filled.
                this@SelectGoodsDialog.show()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        _setBackgroundColor(Color.TRANSPARENT)
        setGravity(Gravity.BOTTOM, 0.8f)

        if(hasRestBtn) {
            findViewById<TextView>(R.id.tv_reset).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.tv_reset).setVisibility(View.GONE)
        }
        adapter = object : _BaseRecyclerAdapter<PurchaseGoodsEntity>(R.layout.item_list_select_item) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: PurchaseGoodsEntity) {
                holder.getView<TextView>(R.id.tv_name).setText(s.skuName)
                holder.getView<View>(R.id.layout_name).setSelected(selectGoods?.skuId == s.skuId)
                holder.getView<View>(R.id.layout_name).setOnClickListener {
                    selectGoods = s
                    // Rebinding every row is what clears the highlight on the previously chosen
                    // item.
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
                // On confirm with no pick, the dialog reports null and closes when the reset
                // button exists, which acts as clearing the choice. Without that button it shows a
                // toast and stays open.
                if (selectGoods == null) {
                    if(hasRestBtn) {
                        _callBackListener?.callBack(1,null)
                        dismiss()
                    } else {
                        toast(curActivity,"请选择商品")
                    }
                    return
                }
                _callBackListener?.callBack(1, selectGoods)
                dismiss()
            }
            R.id.tv_reset -> {
                // Reset only clears the local pick and its highlight; nothing is reported until
                // confirm.
                selectGoods = null
                adapter?.notifyDataSetChanged()

            }

        }
    }

    /***
     * 显示弹框。自带刷新数据，有缓存不刷新
     */
    fun showDialog() {
        if (loadData?._hasCache()!!) {
            this@SelectGoodsDialog.show()
        } else {
            loadData?._refreshData()

        }
    }
}
