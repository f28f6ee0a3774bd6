/*
 * Shows the current store's profile and lets the user change its logo, open its QR share dialog,
 * open store details or edit the nickname. Four LoadData requests are set up in initRequest before
 * any click can use them, and the store-info request is fired at once to fill the screen and
 * refresh the cached store in UserInfoManager. Changing the logo runs as a chain: a photo is
 * picked, uploadData uploads it, its completion saves the returned URL in fileUrl and sends it as
 * shopLogo through updateData, and updateData's completion redraws the header, patches the cached
 * store and posts "notify_change_info" on EventBus.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.dialog.UpdateNickNameDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.glide.CircleCropBorder
import org.greenrobot.eventbus.EventBus

class StoreManagerActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadData: LoadData<StoreInfoEntity>
    private lateinit var nickNameDialog: UpdateNickNameDialog
    private lateinit var qrStoreData: LoadData<WxStoreEntity>
    /**
     * Posts the new logo URL; it is fired only from uploadData's completion, after fileUrl has
     * been set.
     */
    lateinit var updateData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * Carries the uploaded logo URL from uploadData's completion to updateData's completion, so
     * the header and cache can show it without another store-info request.
     */
    var fileUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_manager)
        initView()
        // initView runs first, so the click listeners exist before the requests they use are
        // built; a click that arrives before initRequest finishes would hit an uninitialised
        // lateinit field.
        initRequest()
    }

    private fun initRequest() {
        val activity = this
        qrStoreData = LoadData(Api.WxStoreQR, activity)
        qrStoreData._setOnLoadingListener(object : SimpleProgressRequestListener<WxStoreEntity>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
                // The share dialog gets the QR entity exactly as the server returned it.
                DialogUtils.showShareStore(activity,result.data)
            }
        })
        updateData = LoadData(Api.UpdateLogo, activity)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {

                // If fileUrl is null, load receives null and Glide shows the fallback drawable
                // instead of a stale image.
                Glide.with(findViewById<ImageView>(R.id.iv_header)).load(fileUrl?.let { refererUrl(it) }).apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(0.5f), Color.parseColor("#5A3B9E")))).error(R.drawable.ic_store_header).placeholder(R.drawable.ic_store_header).fallback(R.drawable.ic_store_header).into(findViewById<ImageView>(R.id.iv_header))
                // Only shopLogo changes on the cached store, which is written back through
                // setStore; if no store is cached, getStore() gives null and that null is passed
                // on.
                UserInfoManager.setStore(UserInfoManager.getStore()?.apply { shopLogo = fileUrl })
                // Other screens listening on EventBus for this string can reload store data after
                // the logo change.
                EventBus.getDefault().post("notify_change_info")
            }
        })

        uploadData = LoadData(Api.UploadFile, activity)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                fileUrl = result.data.fileUrl
                // The shopLogo request goes out only after fileUrl is assigned above, so
                // updateData's completion always reads the URL from this upload.
                updateData._refreshData("shopLogo" to result.data.fileUrl)
            }
        })

        loadData = LoadData(Api.StoreInfo, activity)
        val view = findViewById<NestedScrollView>(R.id.layout_context)
        loadData._setOnLoadingListener(object : LoadingHelper<StoreInfoEntity>(view,loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // The cache is refreshed before the views are filled, so later readers of
                // UserInfoManager see the same data as this screen.
                UserInfoManager.setStore(result.data)
                initData(result.data)
            }
        })
        loadData._refreshData()

    }

    /**
     * Fills every text field from a single entity and loads the round logo with a 1.5dp purple
     * border.
     */
    fun initData(data:StoreInfoEntity){
        findViewById<TextView>(R.id.tv_name).text = data.shopName
        findViewById<TextView>(R.id.tv_nickName).text = data.shopNickname
        findViewById<TextView>(R.id.tv_code).text = data.id
        // Joins the three area levels with dashes and adds the street after a space, e.g. areas
        // "A", "B", "C" and address "D" give "A-B-C D".
        findViewById<TextView>(R.id.tv_address).text = "${data.areaName1}-${data.areaName2}-${data.areaName3} ${data.address}"
        findViewById<TextView>(R.id.tv_retailerGroupType).text = data.retailerGroupTypeDetailName
        findViewById<TextView>(R.id.tv_terminalCode).text = data.terminalCode
        findViewById<TextView>(R.id.tv_banner).text = data.bannerName
        // The salesman row is hidden when the name is null or empty, so the row never shows with a
        // blank value.
        if (data.salesmanName.isNullOrEmpty()){
            findViewById<LinearLayout>(R.id.layout_salesman).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.layout_salesman).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_salesman).text = data.salesmanName
        }
        findViewById<TextView>(R.id.tv_service).text = data.serviceName
        Glide.with(findViewById<ImageView>(R.id.iv_header)).load(data.shopLogo?.let { refererUrl(it) }).apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(1.5f), Color.parseColor("#5A3B9E")))).error(R.drawable.ic_store_header).placeholder(R.drawable.ic_store_header).fallback(R.drawable.ic_store_header).into(findViewById<ImageView>(R.id.iv_header))
    }



    private fun initView() {
        findViewById<ImageView>(R.id.iv_QRCode).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_header).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_store).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nickName).setOnClickListener(this)
        nickNameDialog = UpdateNickNameDialog(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_store -> {
                Intents.internalStartActivity(this, StoreInfoActivity::class.java)
            }
            R.id.iv_QRCode -> {
                qrStoreData._refreshData()
            }
            R.id.iv_header -> {
                selectCropPhoto()
            }
            R.id.tv_nickName -> {
                nickNameDialog.show()
            }
        }

    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Only the first selected path is uploaded; if the list is empty, firstOrNull passes null
        // to the upload request.
        uploadData._refreshData(filePath.firstOrNull())
    }
}
