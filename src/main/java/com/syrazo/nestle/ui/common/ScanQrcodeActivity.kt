/*
 * Scans QR codes live from the camera preview or from one gallery image. initUI wires the
 * flashlight and gallery buttons, binds a DefaultCameraScan to the preview view and starts it,
 * asking for camera permission first and finishing if it is denied. The gallery path sandboxes and
 * compresses the pick, decodes it to a bitmap and runs ZXing's QRCodeReader on its pixels. A found
 * code is returned to the caller through setResult, and a missing file or code shows a toast. The
 * camera scanner is released in onDestroy.
 */
package com.syrazo.nestle.ui.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.king.zxing.CameraScan
import com.king.zxing.DefaultCameraScan
import com.king.zxing.util.PermissionUtils
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.tools.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import java.io.File

class ScanQrcodeActivity : BaseActivity(), CameraScan.OnScanResultCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        initUI()
    }

    /**
     * Order matters: initCameraScan must run before startCamera, because startCamera does nothing
     * while mCameraScan is null.
     */
    private fun initUI() {


        // 闪光灯
        findViewById<ImageView>(R.id.ivFlashlight).setOnClickListener { onClickFlashlight() }

        // The picker allows one image and no camera entry; each pick is copied into the app
        // sandbox and then compressed before onResult sees it.
        findViewById<ImageView>(R.id.iv_select).setOnClickListener {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .isDisplayCamera(false)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSandboxFileEngine { context, srcPath, mineType, call ->
                        call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
                    }
                    .setMaxSelectNum(1)
                    .setCompressEngine(CompressFileEngine { context, compressSource, call ->
                        Luban.with(context)
                                .load(compressSource)
                                .ignoreBy(100)
                                .setCompressListener(object : OnNewCompressListener {
                                    override fun onStart() {

                                    }

                                    override fun onSuccess(source: String?, compressFile: File) {
                                        call?.onCallback(source, compressFile.absolutePath)
                                    }

                                    override fun onError(source: String, e: Throwable) {
                                        // A null compressed path leaves compressPath empty, so
                                        // onResult falls back to the sandbox copy.
                                        call?.onCallback(source, null)
                                    }

                                }).launch()
                    })
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>) {

                            // Each pick becomes compressPath when present, else sandboxPath;
                            // because only one pick is allowed, only the first path is used.
                            val images = result.map {
                                if (it?.compressPath.isNullOrEmpty()) it!!.sandboxPath else it!!.compressPath
                            }
                            val path = images.firstOrNull()
                            if (path == null) {
                                showToast("文件获取失败")
                                return
                            }
                            // decodeFile gives null for a file that is not a readable image, which
                            // then ends in the same no-QR toast.
                            val bitmap = BitmapFactory.decodeFile(path)


                            val qrCodeText = if (bitmap == null) null else getQRCodeText(bitmap)
                            if (qrCodeText.isNullOrEmpty()) {
                                showToast("图片未解析到二维码")
                                return
                            }
                            // The caller reads the decoded text under CameraScan.SCAN_RESULT
                            // together with RESULT_OK.
                            setResult(Activity.RESULT_OK, Intent().putExtra(CameraScan.SCAN_RESULT, qrCodeText))
                            finish()
                        }

                        override fun onCancel() {

                        }

                    })
        }


        initCameraScan()
        startCamera()
    }

    private fun onClickFlashlight() {
        toggleTorchState()
    }

    /**
     * Null until initCameraScan runs; every camera call below goes through ?. and is skipped while
     * it is unset.
     */
    private var mCameraScan: CameraScan? = null


    /**
     * Request code matched in onRequestPermissionsResult to pick out the camera request.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 0x86

    private fun initCameraScan() {
        mCameraScan = DefaultCameraScan(this, findViewById<PreviewView>(R.id.previewView)!!).also {

            it.setOnScanResultCallback(this)

        }
    }

    private fun startCamera() {
        mCameraScan?.apply {
            if (PermissionUtils.checkPermission(this@ScanQrcodeActivity, Manifest.permission.CAMERA)) {
                this.startCamera()
            } else {
                PermissionUtils.requestPermission(this@ScanQrcodeActivity, Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE)
            }
        }
    }

    /**
     * 释放相机资源
     */
    private fun releaseCamera() = mCameraScan?.release()

    /**
     * 切换闪光灯状态（开启/关闭）
     */
    private fun toggleTorchState() {
        mCameraScan?.let {
            // Reads the current torch state, flips it and mirrors it on the icon: with the torch
            // off, this gives enableTorch(true) and isSelected = true.
            val isTorch = it.isTorchEnabled
            it.enableTorch(!isTorch)
            findViewById<ImageView>(R.id.ivFlashlight)?.isSelected = !isTorch
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are left to the superclass only.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            requestCameraPermissionResult(permissions, grantResults)
        }
    }

    /**
     * 请求Camera权限回调结果
     *
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    private fun requestCameraPermissionResult(permissions: Array<out String>, grantResults: IntArray) {
        // A grant retries startCamera, which now passes the permission check; a denial closes the
        // scanner.
        if (PermissionUtils.requestPermissionsResult(Manifest.permission.CAMERA, permissions, grantResults)) {
            startCamera()
        } else {
            finish()
        }
    }


    override fun onDestroy() {
        releaseCamera()
        super.onDestroy()
    }


    /**
     * Decodes a single QR code from the whole bitmap; any decoder exception, such as no code being
     * found, is printed and becomes a null result.
     */
    fun getQRCodeText(bitmap: Bitmap): String? {
        var result: Result? = null
        val reader = QRCodeReader()
        try {
            result = reader.decode(getBinaryBitmap(bitmap))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result?.text
    }

    /**
     * Copies every pixel into one ARGB int array (for example, 1080 x 1920 gives 2,073,600 ints)
     * and then wraps it as luminance data binarised by HybridBinarizer for the reader.
     */
    private fun getBinaryBitmap(bitmap: Bitmap): BinaryBitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(width, height, pixels)
        return BinaryBitmap(HybridBinarizer(source))
    }


    /**
     * 扫描结果回调
     *
     * @param result 扫描结果
     * @return true 表示拦截，将不自动执行后续逻辑，为false表示不拦截，默认不拦截
     */
    override fun onScanResultCallback(result: Result?): Boolean {
        return false
    }

}
