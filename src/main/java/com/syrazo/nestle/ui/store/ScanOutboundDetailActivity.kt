/*
 * Builds an outbound record for one member by scanning traceability QR codes, grouping them by
 * product, optionally attaching a gift and submitting the lot. A scan from tv_qrcode returns to
 * onActivityResult, which checks the code's shape and rejects duplicates before existData looks it
 * up. existData's listener adds the code to its product group and calls checkGift, which reloads
 * gift options in the background. Tapping tv_gift uses _refreshData instead, and the gift listener
 * branches on request.isRefresh: it opens a picker on the refresh branch and only adjusts the gift
 * row on the other. Submit sends one entry per scanned code.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.MemberInfo
import com.syrazo.nestle.entity.OutBoundAddEntity
import com.syrazo.nestle.entity.OutBoundExistEntity
import com.syrazo.nestle.entity.OutboundGiftEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.startActivityForResult

import kotlinx.android.synthetic.main.activity_scan_outbound_info.*

import org.json.JSONArray
import org.json.JSONObject

class ScanOutboundDetailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var user: MemberInfo
    private lateinit var existData: LoadData<OutBoundExistEntity>
    private lateinit var giftData: LoadData<List<OutboundGiftEntity>>
    private lateinit var submitData: LoadData<OutBoundAddEntity>
    /**
     * Null means nothing is chosen. Picking the leading opt-out entry makes this non-null with a
     * null giftId, so it passes the required-gift check on submit but sends no gift object.
     */
    internal var currentGift: OutboundGiftEntity? = null
    /**
     * Outer list with one entry per materialNumber; each entry's codes holds that product's
     * scanned traceability codes, shown by a nested adapter.
     */
    internal lateinit var adapter: _BaseRecyclerAdapter<OutBoundExistEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_outbound_info)
        // The cast throws if the "extra_data" extra is missing or of another type. It must run
        // before initView, which reads user.
        user = intent?.getSerializableExtra("extra_data") as MemberInfo
        // initView must run before initRequest's listeners can fire, because they use adapter and
        // the views it sets up.
        initView()
        initRequest()
    }

    private fun initRequest() {
        giftData = LoadData(Api.OutboundGiftList, this)
        giftData._setOnLoadingListener(object : SimpleProgressRequestListener<List<OutboundGiftEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<OutboundGiftEntity>>) {
                if (request.isRefresh) {
                    // The opt-out entry has a null giftId and always comes first, so the picker
                    // offers at least this one choice even when the server returns no gifts.
                    val list = arrayListOf(OutboundGiftEntity(null, "不参加活动", "", "", ""))
                    if (!result.data.isNullOrEmpty()) {
                        list.addAll(result.data)
                    }
                    DialogUtils.selectItem(this@ScanOutboundDetailActivity, "礼品券", list) {
                        // Any pick, including the opt-out entry, enables submit.
                        layout_submit.isEnabled = true
                        currentGift = it
                        tv_gift.text = it.giftName
                    }
                } else {
                    if (currentGift != null) {
                        // The current pick survives only if the new list still holds its giftId.
                        // An opt-out pick (null giftId) is cleared unless some returned item also
                        // has a null giftId.
                        val list = result.data.orEmpty().filter { it.giftId == currentGift?.giftId }
                        if (list.isEmpty()) {
                            currentGift = null
                            tv_gift.text = ""
                        }
                    }
                    // With no gifts on offer, the row is hidden and submit is enabled, so the gift
                    // check on submit is skipped. Otherwise submit keeps its current enabled state
                    // until the user picks.
                    if (result.data.isNullOrEmpty()) {
                        layout_submit.isEnabled = true
                        layout_gift.visibility = View.GONE
                    } else {
                        layout_gift.visibility = View.VISIBLE
                    }
                }
            }
        })
        existData = LoadData(Api.OutBoundExist, this)
        existData._setOnLoadingListener(object : SimpleProgressRequestListener<OutBoundExistEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutBoundExistEntity>) {
                tv_count.visibility = View.VISIBLE
                layout_goods.visibility = View.VISIBLE
                if (result.data != null) {
                    // An existing group with the same materialNumber gets the code appended and
                    // only its row refreshed. The return skips creating a new group.
                    for ((index, value) in adapter.getListData().withIndex()) {
                        if (value.materialNumber == result.data.materialNumber) {
                            value.codes?.add(result.data.traceabilityCode)
                            // The count sums codes over all groups, e.g. groups holding 2 and 3
                            // codes give "已扫 5 件商品".
                            tv_count.text = "已扫 " + (adapter.getListData().map { it.codes?.size ?: 0 }.sum()) + " 件商品"
                            adapter.notifyItemChanged(index)
                            checkGift()
                            return
                        }
                    }
                    // A new product starts its own codes list holding only this code before it is
                    // added as a group.
                    result.data.codes = arrayListOf()
                    result.data.codes!!.add(result.data.traceabilityCode)
                    adapter._addItemToUpdate(result.data!!)
                    tv_count.text = "已扫 " + (adapter.getListData().map { it.codes?.size ?: 0 }.sum()) + " 件商品"
                    checkGift()
                }
            }
        })
        submitData = LoadData(Api.OutBoundAdd, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<OutBoundAddEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutBoundAddEntity>) {
                // A response without data counts as success: the caller gets RESULT_OK and the
                // screen closes.
                if (result.data == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                    return
                }
                result.data?.let {
                    // messageType "1", "2" and "3" map to dialog styles 0, 1 and 2, falling back
                    // to the response message. Any other value shows nothing and leaves the screen
                    // open.
                    when (it.messageType ?: "") {
                        "1" -> DialogUtils.showStatusDialog(this@ScanOutboundDetailActivity, 0, it.message
                                ?: result.message)
                        "2" -> DialogUtils.showStatusDialog(this@ScanOutboundDetailActivity, 1, it.message
                                ?: result.message)
                        "3" -> DialogUtils.showStatusDialog(this@ScanOutboundDetailActivity, 2, it.message
                                ?: result.message)
                    }
                }
            }
        })
    }

    private fun initView() {
        layout_submit.setOnClickListener(this)
        tv_qrcode.setOnClickListener(this)
        iv_show.setOnClickListener(this)
        tv_gift.setOnClickListener(this)
        // Submit starts disabled until a gift pick or a gift list with no offers enables it.
        layout_submit.isEnabled = false
        adapter = object : _BaseRecyclerAdapter<OutBoundExistEntity>(R.layout.item_list_scan_goods, arrayListOf()) {
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_height_120
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OutBoundExistEntity) {
                holder.getView<TextView>(R.id.tv_name).text = goods.materialName
                // Each product row shows its codes in a nested list built from that group's codes.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_scan_code, goods.codes) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, t: String) {
                        holder.getView<TextView>(R.id.tv_name).text = t
                        holder.getView<View>(R.id.iv_del).setOnClickListener {
                            // Inside this handler, _removeItemToUpdate and _isEmpty refer to the
                            // nested code adapter. Once it is empty, the whole product group is
                            // removed from the outer adapter.
                            _removeItemToUpdate(t)
                            if (_isEmpty()) {
                                this@ScanOutboundDetailActivity.adapter._removeItemToUpdate(goods)
                                if (this@ScanOutboundDetailActivity.adapter._isEmpty()) {
                                    // With no products left, the count, goods and gift sections
                                    // are hidden and submit is disabled again.
                                    layout_goods.visibility = View.GONE
                                    tv_count.visibility = View.GONE
                                    layout_gift.visibility = View.GONE
                                    layout_submit.isEnabled = false
                                }
                            }
                            // An empty record drops any gift pick. Otherwise the gift options are
                            // reloaded, since removing codes can change what is offered.
                            if (this@ScanOutboundDetailActivity.adapter._isEmpty()) {
                                currentGift = null
                                tv_gift.text = ""
                            } else {
                                checkGift()
                            }
                        }
                    }
                }
            }
        }
        recyclerView.adapter = adapter
        Glide.with(iv_image)
                .load(user.image?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(10)))))
                .into(iv_image)
        tv_name.text = user.nickName
        // A null phone leaves only the label.
        tv_phone.text = "手机号：" + (user.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: "")
        tv_idCard.text = "会员ID：" + user.id
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_show -> {
                // Toggles between the full and the masked phone number.
                iv_show.isSelected = !iv_show.isSelected
                if (iv_show.isSelected) {
                    tv_phone.text = "手机号：" + user.phone
                } else {
                    tv_phone.text = "手机号：" + (user.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: "")
                }
            }
            R.id.layout_submit -> {
                // Name and number repeat for every code, so a group with 3 codes yields 3 entries.
                val goodsList = JSONArray()
                adapter.getListData().forEach { list ->
                    list.codes?.forEach { code ->
                        val json = JSONObject()
                        json.put("materialName", list.materialName)
                        json.put("materialNumber", list.materialNumber)
                        json.put("traceabilityCode", code)
                        goodsList.put(json)
                    }
                }
                if (goodsList.length() == 0) {
                    showToast("请扫罐底码信息")
                    return
                }
                // A gift pick is required only while the gift row is visible, which follows the
                // last gift reload.
                if (layout_gift.visibility == View.VISIBLE && currentGift == null) {
                    showToast("请选择礼品券")
                    return
                }
                var gift: JSONObject? = null
                // The opt-out entry has a null giftId, so the request then carries gift = null.
                if (currentGift?.giftId != null) {
                    gift = JSONObject().apply {
                        put("giftId", currentGift?.giftId)
                        put("giftName", currentGift?.giftName)
                        put("rewardName", currentGift?.rewardName)
                        put("rewardRuleDetailId", currentGift?.rewardRuleDetailId)
                        put("rewardRuleId", currentGift?.rewardRuleId)
                    }
                }
                submitData._refreshData(
                        "id" to null,
                        "memberId" to user.id,
                        "memberPhone" to user.phone,
                        "shopId" to UserInfoManager.store?.id,
                        "shopName" to UserInfoManager.store?.shopName,
                        "gift" to gift,
                        "goodsTraceabilityList" to goodsList)
            }
            R.id.tv_gift -> {
                // A material number is added once per scanned code, so the list reflects unit
                // counts, e.g. 2 codes of one product add its number twice.
                val materialNumberList = JSONArray()
                adapter.getListData()?.forEach { list ->
                    list.codes?.forEach { code ->
                        materialNumberList.put(list.materialNumber)
                    }
                }
                giftData._refreshData("memberId" to user.id, "materialNumberList" to materialNumberList)
            }
            R.id.tv_qrcode -> {
                // Request code 55 must match the check in onActivityResult.
                startActivityForResult<ScanQrcodeActivity>(55)
            }
        }
    }

    internal fun checkGift() {
        // Builds the same per-code list as the tv_gift tap, but loads through _loadData, so the
        // gift listener takes its non-refresh branch.
        val materialNumberList = JSONArray()
        adapter.getListData()?.forEach { list ->
            list.codes?.forEach { code ->
                materialNumberList.put(list.materialNumber)
            }
        }
        giftData._loadData("memberId" to user.id, "materialNumberList" to materialNumberList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            val result = CameraScan.parseScanResult(data)
            if (!result.isNullOrEmpty()) {
                var code = result
                // the code is the last path segment of the scanned content
                val lastIndex = code.lastIndexOf("/")
                if (lastIndex != -1) {
                    // E.g. ".../ABC.123" becomes "ABC.123". Content without a slash is kept whole.
                    code = code.substring(lastIndex + 1)
                }
                if (code.contains(".")) {
                    val list = code.split(".")
                    // Only two parts with a non-empty second one pass: "ABC.123" passes, "ABC."
                    // and "A.B.C" fail, and ".123" passes because the first part may be empty.
                    if (list.size == 2 && list[1].isNotEmpty()) {
                        // A code already present in any group is refused locally. The return
                        // leaves onActivityResult entirely, because forEach is inline.
                        adapter.getListData().forEach { materialNumber ->
                            materialNumber.codes?.forEach {
                                if (it == code) {
                                    DialogUtils.showAlertDialog3(this, "罐底码已存在")
                                    return
                                }
                            }
                        }
                        // Only a new, well-formed code reaches the server lookup. Its result is
                        // merged in existData's listener.
                        existData._refreshData("traceabilityCode" to code)
                        return
                    }
                }
                // Reached when the code has no dot or fails the two-part check.
                showToast("扫描的罐底码二维码格式错误")
            } else {
                // A cancelled or empty scan result gets the same format message.
                showToast("扫描的罐底码二维码格式错误")
            }
        }
    }

}
