/*
 * Lets the user scan QR codes, checks each scan with the server, groups the accepted codes by SKU
 * in a two-level list, and submits them all with the device location. A tap on layout_scan opens
 * ScanQrcodeActivity; onActivityResult parses the result and fires loadData, whose listener splits
 * the returned codes into valid and failed ones and merges the valid ones into the outer adapter.
 * The confirm button turns every code in the adapter into a JSON array and, once the host activity
 * supplies a location, sends it through submitData, whose listener empties the list. Whether
 * tv_receive or tv_switch is selected sets the inboundType for both requests, and each mode tap
 * resets the scanned list.
 */
package com.syrazo.nestle.ui.inventory

import android.app.Activity
import android.content.Intent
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
import com.syrazo.nestle.entity.QrCodeReceiveEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.nullOrEmptyHint
import org.json.JSONArray
import org.json.JSONObject

//二维码入库
class QrCodeReceiveFragment : BaseFragment() {
    /**
     * Check request for one scanned code; it is created in initRequest, so it can be used only
     * after onViewCreated has run.
     */
    private lateinit var loadData: LoadData<QrCodeReceiveEntity>
    /**
     * Submit request with no response body; when it completes, the screen returns to its empty
     * state.
     */
    private lateinit var submitData: LoadData<Void>
    /**
     * Outer list with one entry per SKU, each holding its own qrCodeList; the scanned-count label
     * is always recomputed by summing those lists.
     */
    lateinit var adapter: _BaseRecyclerAdapter<QrCodeReceiveEntity>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qrcode_receive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.InboundSubmit, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void?>(this) {
            // The server message is shown as is, then the screen returns to the same empty state
            // the mode taps produce, so a second confirm tap hits the empty-list check instead of
            // resending.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void?>) {
                showToast(result.message)
                requireView().findViewById<LinearLayout>(R.id.layout_confirm).isEnabled = false
                requireView().findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
                adapter._clearItemToUpdate()
                requireView().findViewById<TextView>(R.id.tv_count).text = "已扫码 0 件商品"
            }
        })


        loadData = LoadData(Api.InboundQrCode, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<QrCodeReceiveEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<QrCodeReceiveEntity>) {
                // Codes are split by isError: only the string "0" counts as valid, and any other
                // value, null included, goes to errorList.
                val validList = mutableListOf<QrCodeReceiveEntity.QrCode>()
                val errorList = mutableListOf<QrCodeReceiveEntity.QrCode>()
                result.data.qrCodeList.forEach {
                    if (it.isError == "0") {
                        validList.add(it)
                    } else {
                        errorList.add(it)
                    }
                }
                // If every returned code failed, the list and the count stay as they were and only
                // the error toast appears.
                if (validList.isNotEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.layout_confirm).isEnabled = true;
                    requireView().findViewById<LinearLayout>(R.id.layout_goods).visibility = View.VISIBLE
                    var updated = false
                    // Merges by skuId: valid codes are added to the entry for the same SKU,
                    // skipping any the list already contains by equals. For example, an entry
                    // holding A and B that receives B and C ends up with A, B and C.
                    for (item in adapter.listData) {
                        if (item.skuId == result.data.skuId) {
                            for (qrcode in validList) {
                                if (!item.qrCodeList.contains(qrcode)) {
                                    item.qrCodeList += qrcode
                                }
                            }
                            updated = true
                        }
                    }
                    // notifyDataSetChanged rebinds every row, so each inner adapter is rebuilt
                    // from the grown list. A new SKU instead gets its response entity added, with
                    // its list first cut down to the valid codes.
                    if (updated) {
                        adapter.notifyDataSetChanged()
                    } else {
                        result.data.qrCodeList = validList
                        adapter._addItemToUpdate(result.data)
                    }
                    // The count covers all codes across all SKUs; for example, two SKUs with 3 and
                    // 2 codes show 5.
                    var count = 0;
                    for (item in adapter.listData) {
                        count += item.qrCodeList.size
                    }
                    requireView().findViewById<TextView>(R.id.tv_count).text = "已扫码 ${count} 件商品"
                }
                if (errorList.isNotEmpty()) {
                    // Every failed code is shown as qrCode:errorMsg, joined by commas, in a single
                    // toast.
                    showToast(errorList.joinToString(",") { "${it.qrCode}:${it.errorMsg}" })
                }
            }

        })
    }

    private fun initView() {
        // All four click targets are routed to this fragment's onClick.
        requireView().findViewById<TextView>(R.id.tv_receive).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_switch).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_confirm).setOnClickListener(this)
        requireView().findViewById<_LinearLayout>(R.id.layout_scan).setOnClickListener(this)
        // Each row shows a SKU name above a nested RecyclerView, and a new inner adapter is
        // created from s.qrCodeList on every bind.
        adapter = object : _BaseRecyclerAdapter<QrCodeReceiveEntity>(R.layout.item_list_inbound_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: QrCodeReceiveEntity) {
                val tvName = holder.getView<TextView>(R.id.tv_name)
                tvName.text = s.skuName
                val listView = holder.getView<RecyclerView>(R.id.recyclerView)
                listView.adapter = object :
                    _BaseRecyclerAdapter<QrCodeReceiveEntity.QrCode>(R.layout.item_list_text_del, s.qrCodeList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s2: QrCodeReceiveEntity.QrCode) {
                        val tvName = holder.getView<TextView>(R.id.tv_name)
                        // qrCode is passed to nullOrEmptyHint together with boxCode, and boxCode
                        // becomes an empty string when it is null.
                        tvName.text = nullOrEmptyHint(s2.qrCode, s2.boxCode ?: "")
                        val ivDel = holder.getView<View>(R.id.iv_del)
                        ivDel.setOnClickListener {
                            // Deletes one code. If the row's inner list is then empty, the whole
                            // SKU row is removed; if no rows remain, confirm is disabled and the
                            // goods panel is hidden.
                            _removeItemToUpdate(s2)
                            val listData = listData
                            if (listData.isNullOrEmpty()) {
                                adapter._removeItemToUpdate(s)
                            }
                            if (adapter._isEmpty()) {
                                requireView().findViewById<LinearLayout>(R.id.layout_confirm).isEnabled = false
                                requireView().findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
                            }
                            // Recounts over the outer adapter's entries, the same sum as after a
                            // scan, so deletes and scans keep the label in step.
                            var count = 0;
                            for (item in adapter.listData) {
                                count += item.qrCodeList.size
                            }
                            requireView().findViewById<TextView>(R.id.tv_count).text = "已扫码 ${count} 件商品"
                        }
                    }
                }
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        // Starts in tv_receive mode. The click goes through onClick, which clears the adapter, so
        // adapter must already be assigned above.
        requireView().findViewById<TextView>(R.id.tv_receive).performClick()
    }

    /**
     * tv_receive and tv_switch act as exclusive modes. Each one clears the scanned list, so codes
     * checked under one inboundType are never submitted under the other.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_receive -> {
                requireView().findViewById<TextView>(R.id.tv_receive).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_switch).isSelected = false
                adapter._clearItemToUpdate()
                requireView().findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_confirm).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_count).text = "已扫码 0 件商品"
            }

            R.id.tv_switch -> {
                requireView().findViewById<TextView>(R.id.tv_receive).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_switch).isSelected = true
                adapter._clearItemToUpdate()
                requireView().findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_confirm).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_count).text = "已扫码 0 件商品"
            }

            R.id.layout_confirm -> {
                // An empty list only shows a toast; no request is sent.
                if (adapter._isEmpty()) {
                    showToast("请先扫码")
                    return
                }
                // "1" when tv_receive is selected, "3" when tv_switch is selected; if neither is
                // selected, a toast is shown and the method returns.
                val inboundType: String
                if (requireView().findViewById<TextView>(R.id.tv_receive).isSelected) {
                    inboundType = "1"
                } else if (requireView().findViewById<TextView>(R.id.tv_switch).isSelected) {
                    inboundType = "3"
                } else {
                    return showToast("请选择入库类型")
                }

                // Flattens all SKUs into one array with one object per code, each carrying boxCode
                // and qrCode.
                val codeList = JSONArray()
                adapter.listData.forEach {
                    for (r in it.qrCodeList) {
                        val jsonObject = JSONObject()
                        jsonObject.put("boxCode", r.boxCode)
                        jsonObject.put("qrBelongStoreCode", r.boxCode)
                        jsonObject.put("qrCode", r.qrCode)
                        codeList.put(jsonObject)
                    }
                }
                (activity as QrCodeReceiveActivity).requestLocation {
                    // Runs inside the location callback of the host QrCodeReceiveActivity, so
                    // nothing is sent until a location arrives; shopId is null when getStore
                    // returns null.
                    val store = UserInfoManager.getStore()
                    submitData._refreshData(
                        "codeList" to codeList,
                        "latitude" to it.latitude,
                        "longitude" to it.longitude,
                        "inboundType" to inboundType,
                        "shopId" to store?.id
                    )
                }
            }

            R.id.layout_scan -> {
                // 22 is the request code that onActivityResult matches to handle the scan result.
                Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 22)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed scan is ignored without any message.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            22 -> {
                val scanResult = CameraScan.parseScanResult(data)
                val qrCode = Utils.parseQrCode(scanResult)
                // A null or empty parse result shows a toast and sends no request.
                if (qrCode.isNullOrEmpty()) {
                    showToast("请扫商品罐码")
                    return
                }

                // Unlike confirm, this path does not check tv_switch: any state other than
                // tv_receive selected sends "3".
                val inboundType =
                    if (requireView().findViewById<TextView>(R.id.tv_receive).isSelected) "1" else "3"
                loadData._refreshData("inboundType" to inboundType, "qrCode" to qrCode)
            }
        }
    }
}
