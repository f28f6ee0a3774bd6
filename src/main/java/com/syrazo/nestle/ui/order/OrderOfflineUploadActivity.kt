/*
 * Lets the user attach payment proof images and payer details to an order and submit them. The
 * screen needs an order code extra and may take an earlier submission that prefills payer, remark
 * and proof. Each picked photo goes to an upload request, and the URL it returns is appended to an
 * adapter whose list starts with a null add-image slot. Submit collects the non-empty URLs into a
 * JSON array with the form fields and sends a second request, which on completion posts to
 * EventBus, returns RESULT_OK and closes the screen.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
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
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

import org.json.JSONArray
import org.greenrobot.eventbus.EventBus

class OrderOfflineUploadActivity : BaseActivity() {

    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var submitData: LoadData<Void>
    private lateinit var orderCode: String
    private lateinit var adapter: _BaseRecyclerAdapter<String>
    /**
     * Earlier submission, used only to prefill the form; null when none was passed.
     */
    private var offline: OfflineSubmitEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_upload)
        // The !! makes a missing "extra_code" extra throw here, so callers must always pass it.
        orderCode = intent?.getStringExtra("extra_code")!!
        offline = (intent?.getSerializableExtra("extra_data") as? OfflineSubmitEntity)

        // initView runs first so the adapter exists before the upload callback, which reads it,
        // can fire.
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData<Void>(Api.OfflineUpload, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderOfflineUploadActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    // Subscribers on the default EventBus get the keyword and the caller gets
                    // RESULT_OK before the screen closes.
                    EventBus.getDefault().post(Constant.NOTIFY_CHANGE_ORDER_KEYWORD)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this@OrderOfflineUploadActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                    // Each finished upload appends the returned URL as a new preview item while
                    // the shown count has room for it.
                    if (adapter.getListData().size < 3) {
                        // The size counts the null add slot, so with the slot plus two URLs it is
                        // 3 and any further uploaded URL is dropped.
                        adapter._addItemToUpdate(result.data.fileUrl)
                    }
                }
            })
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderCode).text = orderCode
        // The list begins with one null item, which renders as the add-image slot.
        val datas = mutableListOf<String?>(null)
        adapter = object : _BaseRecyclerAdapter<String>(datas) {

            override fun getItemCount(): Int {
                // Never shows more than three rows, whatever the list size.
                return super.getItemCount().coerceAtMost(3)
            }

            // A null item is the "add image" slot
            override fun __getItemViewType(position: Int) =
                    if (getItem(position) == null) 1 else 0

            override fun getLayoutResource(viewType: Int) =
                    if (viewType == 1) R.layout.layout_upload_image else R.layout.layout_upload_image_pre

            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: String?) {
                // Type 0 rows hold a stored URL; the other type is the add slot.
                if (getItemViewType(position) == 0) {
                    val view = holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image)
                    // The URL passes through refererUrl before Glide loads it, then is
                    // center-cropped and rounded by 6 dp.
                    Glide.with(view)
                            .load(data?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp))))
                            .into(view)
                    holder.getView<View>(R.id.tv_remove).setOnClickListener {
                        // Removes by value the URL bound to this row.
                        _removeItemToUpdate(data)
                    }
                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setOnClickListener {
                        // Opens the viewer with a one-element list holding only this image.
                        Intents.internalStartActivity(this@OrderOfflineUploadActivity, PhotoViewActivity::class.java,
                                arrayOf("extra_data" to arrayListOf(data)))
                    }
                } else {
                    holder.rootView.setOnClickListener {
                        // The picked file comes back through onSelectPhotoForResult.
                        selectPhoto()
                    }
                }
            }

        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
        offline?.let {
            findViewById<EditText>(R.id.edit_name).setText(it.payer)
            findViewById<EditText>(R.id.edit_note).setText(it.remark)
            if (!it.proof.isNullOrEmpty()) {
                // A prefilled proof is appended as one URL item after the add slot is created.
                adapter._addItemToUpdate(it.proof)
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Only the first selected path is uploaded; an empty list would make first() throw.
        uploadData._refreshData(filePath.first())
    }

    override fun onClick(v: View) {
        when (v.id) {
        com.syrazo.wyeth.R.id.iv_image -> {
            selectPhoto()
        }
        com.syrazo.wyeth.R.id.tv_submit -> {
            // Drops the null add slot and any empty strings so only real URLs count.
            val urls = adapter.getListData().filterNot {
                it.isNullOrEmpty()
            }
            if (urls.isEmpty()) {
                // Submission is refused until at least one proof image is present.
                showToast("请上传支付凭证")
                return
            }
            val jsonArray = JSONArray().apply {
                urls.forEach {
                    if (it.isNotEmpty()) put(it)
                }
            }
            val payerName = findViewById<EditText>(R.id.edit_name).text.toString()
            if (payerName.isEmpty()) {
                // The payer name is required; the remark may stay empty.
                showToast("请填写打款人")
                return
            }
            val remark = findViewById<EditText>(R.id.edit_note).text.toString()
            // Proof goes as a JSON array of URLs alongside the order code, payer and remark.
            submitData._refreshData("orderCode" to orderCode,
                    "payer" to payerName,
                    "remark" to remark,
                    "proof" to jsonArray)
        }
    }
    }
}
