/*
 * Shows an after-sales request form for one order, whose code comes from the launching intent. The
 * form loads the pre-order data, lists the goods, and lets the user change each item's return
 * count. Every count change sends the whole goods list to a calculation request, whose reply
 * replaces the refund amount label. The user also picks a return way and a reason, attaches photos
 * and writes a note, and the submit request sends it all. The screen-level state lives in
 * afterCount, data, reType and reReason, while each goods item holds its own refundNum.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import com.syrazo.nestle.adapter.UploadAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TTFTextView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.kotlin.dp

import org.json.JSONArray
import org.json.JSONObject

/**
 * 售后申请
 */
@Deprecated("")
class AfterRequestActivity : BaseActivity() {
    /**
     * Order code read from the "extra_code" intent extra; it is sent with every calculation and
     * submit request.
     */
    lateinit var orderSn: String
    /** 请求返回的数据 */
    var data: AfterPreOrderEntity? = null
    /** 已选售后数量 */
    var afterCount = 0
    /**
     * Return way chosen in the way dialog: "1" locks the per-item counts and "2" leaves them
     * editable; null means nothing is chosen yet and blocks submit.
     */
    var reType: String? = null
    /** 附件文件url */
    lateinit var uploadAdapter: UploadAdapter
    /**
     * Goods list adapter, filled by initData; its items' refundNum values are the counts sent on
     * calculation and submit.
     */
    lateinit var adapter: _BaseRecyclerAdapter<AfterPreOrderEntity.Goods>
    /**
     * Fixed choices shown by the reason dialog; the selected text is stored in reReason as it
     * stands.
     */
    private val causes = mutableListOf<String>("爆罐/泄露", "变形/破损", "错发", "漏发", "其它")
    /**
     * Selected reason text; submit refuses to run while it is null or empty.
     */
    var reReason: String? = null
    //region load data
    /** 售后试算, (打开界面请求, 一键退货后请求)*/
    lateinit var  calcData: LoadData<String>
    /** 上传凭证图片 */
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * Creates the after-sales request; its listener closes the screen on success.
     */
    private lateinit var submitData: LoadData<Void>
    /**
     * Loads the pre-order data for orderSn when the screen opens and passes it to initData.
     */
    private lateinit var loadData: LoadData<AfterPreOrderEntity>
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_request)
        // The `!!` throws if the intent lacks "extra_code", so this screen must be started with
        // it.
        orderSn = intent?.getStringExtra("extra_code")!!
        // initView must run before initRequest: the load listener calls initData, which fills
        // adapter, and the click handlers use calcData.
        initView()
        initRequest()
    }

    private fun initRequest() {
        val that: Activity = this

        // On success the raw calculation result is shown with a ¥ prefix and replaces the
        // formatRMB text that initData set.
        calcData = LoadData(Api.AppAfterCalc, that)
        calcData._setOnLoadingListener(object : SimpleProgressRequestListener<String>(that) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
                findViewById<TTFTextView>(R.id.tv_afterAmount).text = "¥${result.data}"
            }
        })

        uploadData = LoadData<UploadEntity>(Api.UploadFile, that)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(that) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Each uploaded file URL is inserted at index 0, so the newest photo comes first.
                uploadAdapter._addItemToUpdate(0, result.data.fileUrl)
            }
        })

        submitData = LoadData<Void>(Api.AppAfterCreate, that)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(that) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // On success this shows the server message, returns RESULT_OK to the caller and
                // closes the screen.
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        loadData = LoadData<AfterPreOrderEntity>(Api.AppAfterPreOrder, that)
        val view = findViewById<LinearLayout>(R.id.layout_context)
        // The loading helper is bound to layout_context, so that layout shows the state of the
        // first load.
        loadData._setOnLoadingListener(object :
            LoadingHelper<AfterPreOrderEntity>(view, loadData) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<AfterPreOrderEntity>,
            ) {
                initData(result.data)
            }
        })
        // Starts the first load; nothing else on the screen is filled until its reply reaches
        // initData.
        loadData._refreshData("orderSn" to orderSn)
    }

    /**
     * Stores the reply and fills the screen; a null reply is stored but leaves every view
     * unchanged.
     */
    fun initData(data: AfterPreOrderEntity?) {
        this.data = data
        if (data == null) return
        adapter._setItemToUpdate(data.goodsList)
        findViewById<TextView>(R.id.tv_afterCount).text = "剩余可退数量 ${data.canRefundNum}"
        findViewById<TTFTextView>(R.id.tv_afterAmount).text = formatRMB(data.refundAmount, 12)
        // When the server gives no total refund count but items already carry counts, the total is
        // rebuilt from them. Example: canRefundNum 5 and item counts 2 and 1 give a sum of 3, so
        // refundNum becomes 3, a calculation is requested and the label shows 2 remaining.
        if (data.refundNum == 0) {
            val sum = adapter.listData.sumBy { it.refundNum }
            if (sum > 0) {
                data.refundNum = sum
                val array = JSONArray()
                for (item in adapter.listData) {
                    val json = JSONObject()
                    json.put("goodsId", item.goodsId)
                    json.put("reNum", item.refundNum)
                    array.put(json)
                }
                // Asks the server for the refund amount of the preset counts; its reply overwrites
                // the amount set above.
                calcData._refreshData("orderSn" to orderSn, "goodsList" to array)
                findViewById<TextView>(R.id.tv_afterCount).text =
                    "剩余可退数量 ${data.canRefundNum - sum}"
            }
        } else {
            findViewById<TextView>(R.id.tv_afterCount).text = "剩余可退数量 ${data.canRefundNum}"
        }
        findViewById<TextView>(R.id.tv_refundNum).text = "${data.refundNum}"
        // Starts the running total from the server count, so the +/- buttons change it from there.
        afterCount = data.refundNum
    }


    private fun initView() {
        val activity = this
        findViewById<TextView>(R.id.tv_way).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cause).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)

        adapter = object :
            _BaseRecyclerAdapter<AfterPreOrderEntity.Goods>(R.layout.item_list_after_request_goods) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                item: AfterPreOrderEntity.Goods,
            ) {
                // Only the first image of the comma-separated list is shown, center-cropped with
                // 2dp rounded corners.
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView)
                    .load(item.goodsImages.split(",").firstOrNull()?.refererUrl())
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(2.dp)
                            )
                        )
                    )
                    .into(imageView)
                // name
                holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                // desc
                holder.getView<TextView>(R.id.tv_attr).text = item.attrNames
                // price
                holder.getView<TextView>(R.id.tv_price).text = formatRMBPrice(item.paymentAmount, 14, 17)
                // count
                val countView = holder.getView<TextView>(R.id.tv_count)
                countView.text = item.refundNum.toString()
                // del
                holder.getView<View>(R.id.tv_del).setOnClickListener {
                    // Minus does nothing at zero, so an item's count never drops below 0 through
                    // this button.
                    if (item.refundNum <= 0) {
                        return@setOnClickListener
                    }
                    // In refund-only mode all counts are fixed at their maximum, so edits are
                    // refused.
                    if (activity.reType == "1") {
                        showToast("仅退款方式不支持修改")
                        return@setOnClickListener
                    }
                    // Builds the goods list with this item one lower and every other item
                    // unchanged, so the server prices the proposed state.
                    val array = JSONArray()
                    for (goods in listData) {
                        val json = JSONObject()
                        json.put("goodsId", goods.goodsId)
                        if (item == goods) {
                            json.put("reNum", goods.refundNum-1)
                        } else {
                            json.put("reNum", goods.refundNum)
                        }
                        array.put(json)
                    }
                    // The local count, total and labels change only inside this block, not at
                    // click time. They move in step because afterCount and item.refundNum each
                    // change by the same 1.
                    calcData._refreshDataWithExtra({
                        activity.afterCount -= 1
                        item.refundNum -= 1
                        countView.text = item.refundNum.toString()
                        activity.findViewById<TextView>(R.id.tv_refundNum).text = "${activity.afterCount}"
                        // data is non-null here, because the adapter only gets items from initData
                        // after its null check. Remaining = canRefundNum - afterCount.
                        activity.findViewById<TextView>(R.id.tv_afterCount).text = "剩余可退数量 " + (activity.data!!.canRefundNum - activity.afterCount).toString()
                    }, "orderSn" to activity.orderSn, "goodsList" to array)
                }
                holder.getView<View>(R.id.tv_add).setOnClickListener {
                    // Plus stops at the item's own canRefundNum. Example: with canRefundNum 2 and
                    // refundNum 2 a tap does nothing.
                    if (item.refundNum >= item.canRefundNum) {
                        return@setOnClickListener
                    }
                    if (activity.reType == "1") {
                        showToast("仅退款方式不支持修改")
                        return@setOnClickListener
                    }
                    val array = JSONArray()
                    for (goods in listData) {
                        val json = JSONObject()
                        json.put("goodsId", goods.goodsId)
                        if (item == goods) {
                            json.put("reNum", goods.refundNum+1)
                        } else {
                            json.put("reNum", goods.refundNum)
                        }
                        array.put(json)
                    }
                    // Same flow as minus with +1: the server prices the proposed list, then this
                    // block updates the item, the total and both labels.
                    calcData._refreshDataWithExtra( {
                        activity.afterCount += 1
                        item.refundNum += 1
                        countView.text = item.refundNum.toString()
                        activity.findViewById<TextView>(R.id.tv_refundNum).text = "${activity.afterCount}"
                        activity.findViewById<TextView>(R.id.tv_afterCount).text = "剩余可退数量 " + (activity.data!!.canRefundNum - activity.afterCount).toString()
                    }, "orderSn" to activity.orderSn, "goodsList" to array)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = adapter

        // Photo picking is delegated to selectPhoto; the chosen files come back through
        // onSelectPhotoForResult.
        uploadAdapter = object : UploadAdapter(3) {
            override fun onSelectPhoto() {
                this@AfterRequestActivity.selectPhoto()
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = uploadAdapter
        val editNote = findViewById<EditText>(R.id.edit_note)
        editNote.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the typed length against 200, e.g. "57/200".
                findViewById<TextView>(R.id.tv_currentNum).text = "${s?.length}/200"
            }

        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_way -> {
                // Choice 0 selects refund only: every item is set to its full canRefundNum, the
                // list is redrawn and the full set is priced. Any other choice only sets the way
                // and keeps the counts.
                DialogUtils.showAfterWay(this, data?.orderStatus) {
                    if (it == 0) {
                        // 仅退款
                        reType = "1"
                        findViewById<TextView>(R.id.tv_way).text = "仅退款"
                        val array = JSONArray()
                        for (goods in adapter.listData) {
                            goods.refundNum = goods.canRefundNum
                            val json = JSONObject()
                            json.put("goodsId", goods.goodsId)
                            json.put("reNum", goods.canRefundNum)
                            array.put(json)
                        }
                        adapter.notifyDataSetChanged()

                        calcData._refreshDataWithExtra({
                            // The total is set to the order's whole canRefundNum, so the remaining
                            // label becomes 0; if data is null the old total is kept.
                            afterCount = data?.canRefundNum ?: afterCount
                            findViewById<TextView>(R.id.tv_refundNum).text = "${data?.canRefundNum}"
                            findViewById<TextView>(R.id.tv_afterCount).text = "剩余可退数量 0"
                        }, "orderSn" to orderSn, "goodsList" to array)
                    } else {
                        // 退款退货
                        reType = "2"
                        findViewById<TextView>(R.id.tv_way).text = "退款退货"
                    }
                }
            }
            R.id.tv_cause -> {
                // Passes the current reason with the choices; the picked text becomes both
                // reReason and the label.
                DialogUtils.selectItem(this, "退货原因", causes, reReason) {
                    reReason = it
                    findViewById<TextView>(R.id.tv_cause).text = it
                }
            }
            R.id.tv_submit -> {
                // Checks run in order: return way first, then reason; the first missing one shows
                // a toast and stops submit.
                if (reType.isNullOrEmpty()) {
                    showToast("退单方式未选择")
                    return
                }
                if (reReason.isNullOrEmpty()) {
                    showToast("退款原因未选择")
                    return
                }
                // The submitted counts are each item's current refundNum, which the +/- and way
                // handlers keep up to date.
                val array = JSONArray()
                for (goods in adapter.listData) {
                    val json = JSONObject()
                    json.put("goodsId", goods.goodsId)
                    json.put("reNum", goods.refundNum)
                    array.put(json)
                }
                // 退款说明
                val note = findViewById<EditText>(R.id.edit_note).text.toString()
                // 退款凭证
                val uploadArray = JSONArray()
                // Null or empty upload entries are dropped, so only real file URLs are sent as
                // attachments.
                for (item in uploadAdapter.listData.filterNot { it.isNullOrEmpty() }) {
                    uploadArray.put(item)
                }
                // Sends the form; "sourceFrom" is always "2" from this screen.
                submitData._refreshData(
                    "orderSn" to orderSn,
                    "sourceFrom" to "2",
                    "reType" to reType,
                    "reNote" to note,
                    "reReason" to reReason,
                    "attachments" to uploadArray,
                    "goodsList" to array
                )
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Uploads only the first selected path; an empty selection passes null.
        uploadData._refreshData(filePath.firstOrNull())
    }
}
