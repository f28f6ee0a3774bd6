/*
 * Collects the return-shipment details for a refund order in a bottom-aligned dialog and posts
 * them to the server. Three LoadData requests are built once at construction. The first fetches
 * the logistics companies and opens a picker. The second uploads a chosen image and keeps its
 * returned URL. The third submits the payload, then notifies the owner and dismisses. showDialog
 * stores the order number and freight that the confirm handler later sends, while the company
 * picker and image upload fill the public fields that the same handler reads.
 */
package com.syrazo.nestle.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.LogisticsCompanyEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

import java.io.File

class AfterLogisticsUploadDialog(val curActivity: BaseActivity) : BaseDialog(curActivity), View.OnClickListener {
    private lateinit var uploadData: LoadData<UploadEntity>

    private lateinit var submitData: LoadData<Void>

    private lateinit var nameData: LoadData<List<LogisticsCompanyEntity>>

    /**
     * Set only by showDialog, which does not clear company or uploadImageUrl, so those carry over
     * from an earlier showing of the same instance.
     */
    private var refundOrderSn: String? = null
    private var refundFreight: String? = null

    var company: LogisticsCompanyEntity? = null
    var uploadImageUrl: String? = null

    init {

        // The layout must be set before initView runs, because initView looks up views by id
        // within this content.
        setContentView(R.layout.dialog_upload_logistics)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)

        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.AppAfterUploadLogistics, curActivity)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Reports success through the base dialog's callback listener before closing, so
                // the owner can react to the submitted logistics.
                _callBackListener.callBack(0, 0)
                dismiss()
            }
        })

        nameData = LoadData<List<LogisticsCompanyEntity>>(Api.LogisticsCompany, curActivity)
        nameData._setOnLoadingListener(object : SimpleProgressRequestListener<List<LogisticsCompanyEntity>>(curActivity) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsCompanyEntity>>) {

                // The picker's selection callback stores the whole entity, whose code and name are
                // both sent on confirm, and echoes the name into the field that was tapped.
                DialogUtils.selectItem(curActivity, "物流公司", result.getData(), null) { entity: LogisticsCompanyEntity ->
                    company = entity
                    findViewById<TextView>(R.id.tv_name).text = entity.name
                }
            }
        })

        uploadData = LoadData<UploadEntity>(Api.UploadFile, curActivity)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(curActivity) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Only the URL is kept and no preview is updated. Confirm does not check this
                // field, so a submit without an upload sends it as null.
                uploadImageUrl = result.getData().fileUrl
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_name).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_upload).setOnClickListener(this)
    }

    /**
     * Call this rather than show(), because it supplies the refund order number and freight used
     * in the submitted payload.
     */
    fun showDialog(refundOrderSn: String, refundFreight: String?) {
        this.refundFreight = refundFreight
        this.refundOrderSn = refundOrderSn
        show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_name -> {
                // Each tap fires the company request, and the picker opens from that request's
                // completion handler rather than here.
                nameData._requestCache()
            }
            R.id.iv_upload -> {
                // Opens the gallery for a single image, copies the pick into the app sandbox, then
                // compresses it with Luban, which skips files under the ignoreBy size in KB.
                PictureSelector.create(curActivity as AppCompatActivity).openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSandboxFileEngine { context, srcPath, mineType, call -> call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType)) }
                    .setMaxSelectNum(1)
                    .setCompressEngine(CompressFileEngine { context, list, call ->
                        Luban.with(context).load(list).ignoreBy(100).setCompressListener(object : OnNewCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(source: String?, compressFile: File) {
                                call?.onCallback(source, compressFile.absolutePath)
                            }

                            override fun onError(source: String, e: Throwable) {
                                // Passing a null compressed path lets the selection still finish,
                                // and onResult then falls back to the sandbox copy.
                                call?.onCallback(source, null)
                            }
                        }).launch()
                    })
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>) {
                            // Prefer the compressed file, fall back to the sandbox copy
                            val paths = ArrayList<String?>()
                            for (media in result) {
                                // For example, an empty compressPath with sandboxPath "/a.jpg"
                                // adds "/a.jpg", while a non-empty compressPath always wins.
                                paths.add(if (media.compressPath.isNullOrEmpty()) media.sandboxPath else media.compressPath)
                            }

                            // Only the first path is uploaded. An empty result passes null to the
                            // upload request.
                            uploadData._refreshData(paths.firstOrNull())
                        }

                        override fun onCancel() {}
                    })
            }
            R.id.tv_confirm -> {
                // Validation runs in order, company first and then tracking code, and stops at the
                // first failure with a toast.
                if (company == null) {
                    curActivity.showToast("请选择物流公司")
                    return
                }

                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isEmpty()) {
                    curActivity.showToast("请输入物流单号")
                    return
                }

                // The freight and photo URL may be null here, while the company code, name and
                // tracking code have already been checked.
                val json = JSONObject()
                json.put("logisticsCompanyCode", company?.code)
                json.put("logisticsCompanyName", company?.name)
                json.put("refundFreight", refundFreight)
                json.put("returnLogisticsSnPhoto", uploadImageUrl)
                json.put("trackingCode", code)
                // The order number goes as its own parameter and the nested JSON object carries
                // the logistics fields.
                submitData._refreshData("refundOrderSn" to refundOrderSn, "logisticsInfo" to json)
            }
            // Cancel and close both just dismiss the dialog, without sending anything and without
            // calling the callback listener.
            R.id.tv_cancel, R.id.iv_close -> dismiss()
        }
    }
}
