/*
 * Shows a stock-count list of SKUs, each with its expected QR codes, and lets the user either scan
 * codes or clear a SKU to zero before submitting the count. On view creation the adapter is built
 * first, then three loaders are set up (list, scan lookup, submit) and the list is fetched. Each
 * scan result marks codes in the matching SKU's operateSet. refreshQty and checkChange then update
 * the projected total and the submit button. Submitting sends one JSON object per SKU and reloads
 * the list when the server completes.
 */
package com.syrazo.nestle.ui.inventory

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.InventoryListEntity
import com.syrazo.nestle.entity.InventoryQrCodeEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents

import org.json.JSONArray
import org.json.JSONObject

class InventoryCheckListFragment : BaseFragment() {
    /**
     * Holds the SKU rows. Its items are mutated in place (operateSet, checkType, isSelect), and
     * every total, button state and submit payload is computed by walking adapter.listData.
     */
    lateinit var adapter: _BaseRecyclerAdapter<InventoryListEntity.Sku>
    private lateinit var loadData: LoadData<InventoryListEntity>
    private lateinit var qrData: LoadData<InventoryQrCodeEntity>
    private lateinit var submitData: LoadData<Void>
    /**
     * Server-reported stock total from the last list load; refreshQty subtracts the uncounted
     * codes from it.
     */
    private var totalQty = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_inventory_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because the loader callbacks and refreshQty read adapter, which
        // is only assigned there.
        initView()
        initRequest()
    }

    private fun initRequest() {
        qrData = LoadData(Api.InventoryQrCode, this)
        qrData._setOnLoadingListener(object : SimpleProgressRequestListener<InventoryQrCodeEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<InventoryQrCodeEntity>) {
                // Only the first SKU whose skuId equals the lookup's skuId is updated; the return
                // below stops the search, so the "not found" toast only shows when nothing
                // matched.
                for ((index, value) in adapter.listData.withIndex()) {
                    if (value.skuId == result.data.skuId) {
                        val errorList = mutableListOf<String>()
                        result.data.qrCodeList.forEach {
                            // A code counts as valid when isError is "0" or blank. A valid code is
                            // added only if it is already in this SKU's expected qrCodeList; other
                            // valid codes are dropped without a message. operateSet is a set, so
                            // rescanning a code does not raise the count.
                            if ("0" == it.isError || it.isError.isNullOrEmpty()) {
                                if (value.qrCodeList.contains(it.qrCode)) {
                                    if (value.operateSet == null) {
                                        value.operateSet = mutableSetOf()
                                    }
                                    value.operateSet += it.qrCode
                                }
                            } else {
                                // Each rejected code is reported as "code:message", and all of
                                // them are joined into one toast.
                                errorList.add("${it.qrCode}:${it.errorMsg}")
                            }
                        }
                        if (errorList.isNotEmpty()) {
                            this@InventoryCheckListFragment.showToast(errorList.joinToString(", "))
                        }
                        adapter.notifyItemChanged(index)
                        requireView().findViewById<_TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = true
                        refreshQty()
                        return
                    }
                }
                this@InventoryCheckListFragment.showToast("未找到该商品的盘点信息")
            }
        })
        submitData = LoadData(Api.InventorySubmit, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // After a submit completes, the list is fetched again so rows, totals and buttons
                // reflect the server state.
                refreshData()
            }
        })
        loadData = LoadData(Api.InventoryList, this)
        // The LoadingHelper receives the layout_context container and this same loader; loadData
        // is assigned on the line above, so the reference it gets is the initialised one.
        loadData._setOnLoadingListener(object :
            LoadingHelper<InventoryListEntity>(requireView().findViewById(R.id.layout_context) as LinearLayout, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<InventoryListEntity>) {
                initData(result.data)
            }
        })
        refreshData()
    }

    /**
     * Called with each list result: it stores the total, shows the plain stock text and replaces
     * the adapter's items.
     */
    fun initData(data: InventoryListEntity) {
        totalQty = data.totalQty
        requireView().findViewById<TextView>(R.id.tv_count).setText("商品库存：${data.totalQty}罐")
        adapter._setItemToUpdate(data.skuList)
    }

    /**
     * count is the number of cans that would leave stock. A cleared SKU contributes all its codes,
     * a partly scanned SKU contributes its unscanned codes, and an untouched SKU contributes
     * nothing. Example: totalQty 10, SKU A cleared with 3 codes, SKU B with 4 codes and 1 scanned
     * gives count 3 + 3 = 6, shown as "from 10 to 4".
     */
    fun refreshQty() {
        var count = 0
        adapter.listData.forEach {
            if (it.checkType == "1") {
                count += it.qrCodeList.size
            } else {
                if (it.operateSet.isNullOrEmpty()) {
                } else {
                    count += it.qrCodeList.size - (it.operateSet?.size ?: 0)
                }
            }
        }
        // With nothing to deduct, the plain text is used; otherwise the resulting figure is
        // highlighted in the theme colour through a span.
        if (0 == count) {
            requireView().findViewById<TextView>(R.id.tv_count).setText("商品库存：从 ${totalQty} 罐至 ${totalQty - count} 罐")
        } else {
            requireView().findViewById<TextView>(R.id.tv_count).setText(
                _Span.newSpan("商品库存：从 ${totalQty} 罐至 ")
                    .append((totalQty - count).toString())
                    .setTextColor(resources.getColor(R.color.font_themeBlack))
                    .append(" 罐")
                    .build()
            )
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_qrcode).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<InventoryListEntity.Sku>(R.layout.item_list_inventory) {
            override fun getEmptyLayoutResource() = R.layout.layout_empty_80

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无盘点列表"
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: InventoryListEntity.Sku) {
                holder.getView<TextView>(R.id.tv_name).text = s.skuName
                val recyclerView: RecyclerView = holder.getView(R.id.recyclerView)
                // Each row gets its own nested adapter listing the SKU's expected QR codes,
                // recreated on every bind.
                recyclerView.setAdapter(object : _BaseRecyclerAdapter<String>(R.layout.item_list_text, s.qrCodeList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                        holder.getView<TextView>(R.id.tv_name).text = s
                    }
                })
                // Expansion state lives in the entity's isSelect, so a rebind restores whether the
                // code list is shown.
                if (s.isSelect) {
                    holder.getView<View>(R.id.tv_detail).isSelected = true
                    recyclerView.visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_detail).isSelected = false
                    recyclerView.visibility = View.GONE
                }
                holder.getView<View>(R.id.tv_detail).setOnClickListener {
                    s.isSelect = !s.isSelect
                    if (s.isSelect) {
                        recyclerView.visibility = View.VISIBLE
                    } else {
                        recyclerView.visibility = View.GONE
                    }
                }
                holder.getView<TextView>(R.id.tv_count).text = "库存：${s.qty}"
                if ("1" == s.checkType) {  // 按1 一键清空
                    holder.getView<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.font_themeBlack))
                    holder.getView<TextView>(R.id.tv_status).text = "已清空为0"
                } else {
                    // Status for a non-cleared SKU: "not counted" when no codes are scanned,
                    // otherwise the scanned count, in green once every expected code is scanned.
                    if (s.operateSet.isNullOrEmpty()) {
                        holder.getView<TextView>(R.id.tv_status).text = "未盘点"
                        holder.getView<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.font_default))
                    } else {
                        holder.getView<TextView>(R.id.tv_status).text = "已盘点：${s.operateSet!!.size}"
                        if (s.operateSet!!.size == s.qrCodeList.size) {
                            holder.getView<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#47BE4D"))
                        } else {
                            holder.getView<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.font_themeBlack))
                        }
                    }
                }
                // The row button toggles checkType between "1" (cleared) and "2" after a confirm
                // dialog. The follow-up calls refresh the submit button, the projected total and
                // this row; position is the one captured at bind time.
                if (s.checkType == "1") {
                    holder.getView<TextView>(R.id.tv_confirm).text = "撤销清空"
                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                        DialogUtils.showAlertDialog2(requireActivity(), "确认撤销产品【${s.skuName}】库存清空操作？") {
                            s.checkType = "2"
                            checkChange()
                            refreshQty()
                            notifyItemChanged(position)
                        }
                    }
                } else {
                    holder.getView<TextView>(R.id.tv_confirm).text = "一键盘空"
                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                        DialogUtils.showAlertDialog2(requireActivity(), "确认一键清空【${s.skuName}】库存？") {
                            s.checkType = "1"
                            checkChange()
                            refreshQty()
                            notifyItemChanged(position)
                        }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = this.adapter
    }

    fun refreshData() {
        loadData._refreshData()
    }

    /**
     * Enables submit and shows the hint when at least one SKU is cleared or has a scanned code;
     * otherwise it hides the hint and disables submit, for example after the last clear is undone.
     */
    fun checkChange() {
        var flag = false
        adapter.listData.forEach {
            if (it.checkType == "1" || !it.operateSet.isNullOrEmpty()) {
                flag = true
                return@forEach
            }
        }
        if (flag) {
            requireView().findViewById<_TextView>(R.id.tv_hint).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = true
        } else {
            requireView().findViewById<_TextView>(R.id.tv_hint).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // Builds the payload: for each SKU, checkType, skuId, skuName and a code list. The
                // code list holds all expected codes when the SKU is cleared or nothing was
                // scanned, and only the scanned codes otherwise.
                val json = JSONArray()
                // isEqual stays true only if no SKU is cleared and every scanned SKU has all its
                // codes scanned. Untouched SKUs do not affect it. It only chooses which
                // confirmation text is shown; both branches submit the same json.
                var isEqual = true
                adapter.listData.forEach {
                    val obj = JSONObject()
                    obj.put("checkType", it.checkType)
                    val array = JSONArray()
                    if (it.checkType == "1") {
                        it.qrCodeList.forEach {
                            array.put(it)
                        }
                        obj.put("qrCodeList", array)
                        isEqual = false
                    } else {
                        if ((it.operateSet?.size ?: 0) == 0) {
                            it.qrCodeList?.forEach {
                                array.put(it)
                            }
                        } else {
                            it.operateSet?.forEach {
                                array.put(it)
                            }
                            if (!(it.operateSet?.size == it.qrCodeList.size)) {
                                isEqual = false
                            }
                        }
                    }
                    obj.put("qrCodeList", array)
                    obj.put("skuId", it.skuId)
                    obj.put("skuName", it.skuName)
                    json.put(obj)
                }
                if (isEqual) {
                    DialogUtils.showAlertDialog2(requireActivity(), "本次盘点数量与实际库存数量相符", null, "确认") {
                        // The array is sent under the "skuList" key only after the user confirms
                        // the dialog.
                        submitData._refreshData("skuList" to json)
                    }
                } else {
                    DialogUtils.showAlertDialog2(requireActivity(), "本次盘点数量小于库存数量", "库存会根据当前盘点数量更新，未盘点的不更新库存，请务必确认已盘完再提交", "确认") {
                        submitData._refreshData("skuList" to json)
                    }
                }
            }
            R.id.tv_qrcode -> {
                // Request code 11 must match the case in onActivityResult that handles the scan
                // result.
                Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 11)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed scans are ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            11 -> {
                val result = CameraScan.parseScanResult(data)
                // The raw scan text is passed through Utils.parseQrCode. A null or empty result
                // stops here with a prompt to scan a box or can code.
                val qrcode = Utils.parseQrCode(result)
                if (qrcode.isNullOrEmpty()) {
                    showToast("请扫箱码/罐码")
                    return
                }
                // The parsed code is sent to the lookup under the "code" key; the qrData callback
                // then updates the matching SKU.
                qrData._refreshData("code" to qrcode)
            }
        }
    }
}
