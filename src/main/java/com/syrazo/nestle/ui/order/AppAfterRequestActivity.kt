/*
 * Lets the user request an after-sale refund for one order, whose code arrives as the "extra_code"
 * intent extra. onCreate runs initView before initRequest, because the request listeners write
 * into views and adapters that initView creates. The pre-order load fills the goods list, counts
 * and amount through initData. initData then starts a calculation request, whose result replaces
 * the amount text. Picked photos are uploaded and their URLs go into the upload adapter. On
 * submit, the type, reason, note and non-empty uploaded URLs are posted, and success returns
 * RESULT_OK and closes the screen.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.UploadAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_app_after_request.*

import org.json.JSONArray

class AppAfterRequestActivity : BaseActivity() {
    private var data :AfterPreOrderEntity? = null
    private lateinit var loadData: LoadData<AfterPreOrderEntity>
    private lateinit var calcData: LoadData<String>
    private lateinit var submitData: LoadData<Void>
    private lateinit var adapter: _BaseRecyclerAdapter<AfterPreOrderEntity.Goods>
    private lateinit var uploadData: LoadData<UploadEntity>
    internal lateinit var uploadAdapter: UploadAdapter
    /**
     * reType and reReason are the codes sent on submit; initView presets both to "1", and onClick
     * refuses to submit while either is null or empty.
     */
    private var reType :String? = null
    private var reReason :String? = null
    /**
     * Assigned in onCreate and sent as "orderSn" with every order request here.
     */
    private lateinit var orderSn :String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_after_request)
        // The `!!` throws a NullPointerException when the intent or the "extra_code" extra is
        // absent, so a caller must always supply it.
        orderSn = intent?.getStringExtra("extra_code")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        calcData = LoadData(Api.AppAfterCalc, this)
        // Runs after initData, so this text replaces the formatted refund amount initData wrote;
        // accounts without buy permission see a masked amount instead.
        calcData._setOnLoadingListener(object : SimpleProgressRequestListener<String>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
                if(UserInfoManager.isChildStoreNoBuyPermission()){
                    tv_afterAmount.text = "¥***"
                }else{
                    tv_afterAmount.text = "¥" + result.data
                }
            }
        })

        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Hands the server-returned fileUrl to the upload adapter at index 0; these URLs
                // are what onClick later collects as attachments.
                uploadAdapter._addItemToUpdate(0,result.data.fileUrl)
            }
        })

        submitData = LoadData(Api.AppAfterCreate, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The result is set before finish so the launching screen receives RESULT_OK only
                // after a successful create.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        loadData = LoadData(Api.AppAfterPreOrder,this)

        // This is the only request started at creation; its success feeds initData, which chains
        // the calculation request.
        loadData._setOnLoadingListener(object : LoadingHelper<AfterPreOrderEntity>(layout_context as LinearLayout,loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AfterPreOrderEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData("orderSn" to orderSn)
    }

    /**
     * Keeps the entity and fills the views only when it is non-null; with null data the views stay
     * as they are, but the calculation request still fires.
     */
    internal fun initData(data: AfterPreOrderEntity?){
        this.data = data
        data?.let {
            adapter._setItemToUpdate(it.goodsList)
            // Both the label and tv_refundNum show remainingReturnableNumber, so the refund
            // quantity starts at the full remaining count.
            tv_afterCount.text = "剩余可退数量 ${it.remainingReturnableNumber}"
            if(UserInfoManager.isChildStoreNoBuyPermission()){
                tv_afterAmount.text = "¥***"
            }else{
                tv_afterAmount.text = formatRMB(it.refundAmount,12)
            }
            tv_refundNum.text = it.remainingReturnableNumber.toString()
        }
        // Fired unconditionally after every pre-order result, so the displayed amount always ends
        // with the server's calculated value.
        calcData._refreshData("orderSn" to orderSn)
    }

    private fun initView() {
        tv_submit.setOnClickListener(this)
        // Fixed defaults for refund type and reason; clearing the compound drawables removes any
        // drawable set on these fields.
        run {
            reType = "1"
            tv_way.text = "仅退款"
            tv_way.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        run {
            reReason = "1"
            tv_cause.text = "客人要求取消"
            tv_cause.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        adapter = object : _BaseRecyclerAdapter<AfterPreOrderEntity.Goods>(R.layout.item_list_app_after_request_goods){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AfterPreOrderEntity.Goods) {
                // Loads only the first entry of the comma-separated goodsImages, passed through
                // refererUrl, then center-cropped with 8dp rounded corners.
                holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).let {
                    Glide.with(it)
                        .load(item.goodsImages.split(",").firstOrNull()?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),
                            RoundedCorners(8.dp)
                        )))
                        .into(it)
                }
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = item.goodsName
                holder.getView<TextView>(R.id.tv_attr).text = item.attrNames
                // Masks each item price for the same permission check that masks the total amount.
                if(UserInfoManager.isChildStoreNoBuyPermission()){
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_price).text = _Span.newSpan("¥***").setTextSize(14).build()
                }else{
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_price).text =item.priceRetail.formatRMBPrice(14,17)
                }
                // Shows canRefundNum per item, not the order-wide remaining count.
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_count).text = item.canRefundNum.toString()
            }
        }
        recyclerViewGoods.adapter = adapter

        // Photo picking goes through selectPhoto; the chosen paths come back in
        // onSelectPhotoForResult.
        uploadAdapter = object : UploadAdapter(3) {
            override fun onSelectPhoto() {
                selectPhoto()
            }
        }
        recyclerView.adapter = uploadAdapter

        edit_note.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Refreshes the counter on every edit with the current length against 200.
                tv_currentNum.text = "${s?.length}/200"
            }

        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_submit -> {
                if (reType.isNullOrEmpty()) {
                    showToast("退单方式未选择")
                    return
                }
                if (reReason.isNullOrEmpty()) {
                    showToast("退款原因未选择")
                    return
                }
                val note = edit_note.text.toString()
                val attachments = JSONArray()
                // Drops null and empty slots from listData so only real uploaded URLs enter the
                // attachments JSON array.
                uploadAdapter.listData.filter {
                    !it.isNullOrEmpty()
                }.forEach {
                    attachments.put(it)
                }
                // The note may be empty; it is sent as typed.
                submitData._refreshData("orderSn" to orderSn,"reType" to reType, "reNote" to note, "reReason" to reReason, "attachments" to attachments)
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Only the first selected path is uploaded; an empty list passes null to the upload
        // request.
        uploadData._refreshData(filePath.firstOrNull())
    }
}
