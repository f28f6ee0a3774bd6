/*
 * A bottom sheet for choosing one SKU and a quantity of a product, which hands the result back
 * through the dialog callback. initData supplies the product: it picks the preselected SKU, fills
 * the list and the purchase-rule text, then initSpec redraws the image, price, chosen label and
 * count. Tapping a SKU row changes selectSpec and redraws both the header and the list. The minus,
 * plus and confirm buttons check the lower bound, step and optional limit taken from the product.
 * Confirm replaces every SKU list with Gson copies before calling back with the type given to
 * show(type).
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.toast

/**
 * 商品规格弹框: 选规格 (sku) 和数量, 确定后把选中的 sku 标为 isCurrent="1", 数量写进它的 tempCount,
 * 再回调 (type, GoodsInfoEntity)。type: 1 立即购买, 2 分享, 3 代客下单, 4 加入购物车
 */
class GoodsAttrDialog(private val curActivity: Activity) : BaseDialog(curActivity), View.OnClickListener {
    /**
     * Created in initView, which runs from init, so it already exists when initData calls
     * _setItemToUpdate.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsInfoEntity.Spec>
    private var data: GoodsInfoEntity? = null
    /**
     * The chosen SKU. Rows are compared with it by skuId, not by object identity.
     */
    private var selectSpec: GoodsInfoEntity.Spec? = null
    /**
     * Set by show(type). The value 2 hides the count row and makes confirm skip every count check.
     */
    private var type = 1

    init {
        setContentView(R.layout.dialog_goods_attr)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_del).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<GoodsInfoEntity.Spec>(R.layout.item_list_select_item) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.Spec) {
                holder.getView<TextView>(R.id.tv_name).text = "${s.attrNames}， ${s.specName}， ${s.termOfValidity}"
                // Matching by skuId keeps a row highlighted after confirm replaces its Spec with a
                // copy.
                holder.getView<View>(R.id.layout_name).isSelected = selectSpec?.skuId == s.skuId
                holder.getView<View>(R.id.layout_name).setOnClickListener {
                    selectSpec = s
                    // initSpec resets the count to the tapped SKU's saved tempCount, or to the
                    // minimum. The full refresh then moves the highlight off the previous row.
                    initSpec()
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun initData(info: GoodsInfoEntity) {
        data = info
        // 和详情页一样, 最后一个 isCurrent="1" 的 sku 为当前规格
        selectSpec = null
        // Every SKU is scanned in order and each match overwrites the last. For example,
        // A(isCurrent "1"), B("0"), C("1") ends with C. With no match, selectSpec stays null and
        // the header asks for a spec.
        info.attrList?.forEach { it.skuList?.forEach { its -> if (its.isCurrent == "1") selectSpec = its } }
        // All attrs are flattened into one row list. An attr with a null skuList adds no rows, and
        // a null attrList hands null to the adapter.
        adapter._setItemToUpdate(info.attrList?.flatMap { it.skuList ?: listOf() }?.toMutableList())
        // A buyCountLimit of 0 means no upper limit, which is how onClick reads it as well.
        findViewById<TextView>(R.id.tv_rule).text = if (info.buyCountLimit == 0) "起购数为${info.buyCountLower}，按${info.buyCountStep}的倍数累加"
        else "起购数为${info.buyCountLower}，限购数量为${info.buyCountLimit}，按${info.buyCountStep}的倍数累加"
        initSpec()
    }

    // 当前规格的图片、价格和数量
    private fun initSpec() {
        val spec = selectSpec
        val imageView = findViewById<ImageView>(R.id.iv_image)
        // The spec's images fall back to the product cover. Only the first comma-separated entry
        // is loaded, after passing through refererUrl; for example, "a.jpg,b.jpg" loads a.jpg.
        Glide.with(imageView).load((spec?.goodsImages ?: data?.frontCoverImage)?.split(",")?.firstOrNull().refererUrl()).into(imageView)
        // For trade type "1", when the user lacks child-store buy permission, the price is masked.
        // Otherwise the spec's retail price is shown, falling back to the product's.
        findViewById<TextView>(R.id.tv_price).text = if (data?.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) "¥***"
        else (spec?.priceRetail ?: data?.priceRetail).formatRMBPrice(14, 18)
        findViewById<TextView>(R.id.tv_attr).text = if (spec == null) "请选择规格" else "已选：${spec.specName}"
        // A SKU with a saved numeric tempCount reopens with that count; otherwise the count starts
        // at the minimum.
        setCount(spec?.tempCount?.toIntOrNull() ?: lower)
    }

    /**
     * Both values are clamped to at least 1, so a missing, zero or negative value becomes 1. This
     * also keeps the modulo in onClick from dividing by zero.
     */
    private val lower: Int get() = Math.max(data?.buyCountLower ?: 1, 1)
    private val step: Int get() = Math.max(data?.buyCountStep ?: 1, 1)

    /**
     * Empty or non-numeric input reads as 0, which confirm rejects as below the minimum unless the
     * type is 2.
     */
    private fun getCount() = findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull() ?: 0

    private fun setCount(count: Int) {
        findViewById<EditText>(R.id.edit_count).setText(count.toString())
        // Puts the cursor after the last digit.
        findViewById<EditText>(R.id.edit_count).setSelection(count.toString().length)
    }

    // 经 Gson 复制: 服务器没给的字段仍为 null (data class 的 copy 遇到 null 会抛错)
    private fun _copySpec(spec: GoodsInfoEntity.Spec, isCurrent: String, tempCount: String?): GoodsInfoEntity.Spec {
        // Round-trips through a Gson JSON tree to build a new Spec with the same values except
        // isCurrent and tempCount. A null tempCount is written as JSON null.
        val json = Gson().toJsonTree(spec).asJsonObject
        json.addProperty("isCurrent", isCurrent)
        json.addProperty("tempCount", tempCount)
        return Gson().fromJson(json, GoodsInfoEntity.Spec::class.java)
    }

    /**
     * 显示弹框, type 决定确定按钮做什么
     */
    fun show(type: Int) {
        this.type = type
        findViewById<TextView>(R.id.tv_confirm).text = when (type) {
            1 -> "立即购买"
            2 -> "分享"
            3 -> "代客下单"
            else -> "加入购物车"
        }
        // 分享不带数量
        findViewById<View>(R.id.layout_count).visibility = if (type == 2) View.GONE else View.VISIBLE
        show()
    }

    override fun onClick(v: View) {
        val limit = data?.buyCountLimit ?: 0
        when (v.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_del -> {
                // With lower 2, step 3 and count 5, minus gives 2. From 2 it would give -1, so the
                // minimum message is shown instead.
                if (getCount() - step < lower) {
                    toast(curActivity, "起购数为${lower}")
                    return
                }
                setCount(getCount() - step)
            }
            R.id.tv_add -> {
                // A limit of 0 leaves plus unbounded. With limit 10, step 3 and count 8, the step
                // to 11 is refused.
                if (limit > 0 && getCount() + step > limit) {
                    toast(curActivity, "限购数量为${limit}")
                    return
                }
                setCount(getCount() + step)
            }
            R.id.tv_confirm -> {
                // Without initData there is no product, so confirm does nothing.
                val info = data ?: return
                val spec = selectSpec
                if (spec == null) {
                    toast(curActivity, "请选择规格")
                    return
                }
                val count = getCount()
                // Share sends whatever count is in the hidden field, unchecked.
                if (type != 2) {
                    if (count < lower) {
                        toast(curActivity, "起购数为${lower}")
                        return
                    }
                    if (limit > 0 && count > limit) {
                        toast(curActivity, "限购数量为${limit}")
                        return
                    }
                    // Counts must lie on lower plus a multiple of step. With lower 2 and step 3,
                    // both 5 and 8 pass, while 6 gives (6-2)%3 = 1 and is refused.
                    if ((count - lower) % step != 0) {
                        toast(curActivity, "购买数量需按${step}的倍数累加")
                        return
                    }
                }
                // Spec 的 isCurrent 不可改, 换成复制的列表; 数量记在选中的 sku 上
                info.attrList?.forEach { attr ->
                    attr.skuList = (attr.skuList ?: listOf()).map {
                        // Only the chosen SKU is marked current, and it carries the count. Every
                        // other SKU keeps its earlier tempCount. selectSpec moves to the new copy,
                        // so later highlighting and initSpec read it.
                        if (it.skuId == spec.skuId) _copySpec(it, "1", count.toString()).also { its -> selectSpec = its }
                        else _copySpec(it, "0", it.tempCount)
                    }
                }
                // Rebinds the rows to the same copies that info now holds.
                adapter._setItemToUpdate(info.attrList?.flatMap { it.skuList }?.toMutableList())
                // The callback receives the GoodsInfoEntity passed to initData, with its SKU lists
                // already replaced.
                _callBackListener?.callBack(type, info)
                dismiss()
            }
        }
    }
}
