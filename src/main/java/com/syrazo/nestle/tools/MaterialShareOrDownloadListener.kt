/*
 * Turns a batch of downloaded material images into saved or shared pictures. onDownloading
 * receives each file with its index in progress. Index 0 is composed into a share card carrying
 * the QR code and the store details, then saved or sent to WeChat according to type. Every later
 * index is saved to the gallery exactly as downloaded. onDownloadSuccess closes the dialog and,
 * when type is 0, shows the success dialog.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.selsaza.core.utils._Bitmaps
import com.selsaza.kotlin.dp

import java.io.File

/**
 * 将文件批量下载成图片
 */
class MaterialShareOrDownloadListener(
    private val data: MaterialQRCodeEntity?,
    private val activity: Activity,
    private val type: Int,
    private val tvProgress: TextView,
    private val item: MaterialListEntity.Item,
    private val dialog: BaseDialog
) : DownloadUtils.OnDownloadListener2 {

    override fun onDownloading(total: Int, progress: Int, file: File) {
        val sourceBitmap = BitmapFactory.decodeFile(file.path)
        if (progress == 0) {
            try {
                //第一张需要处理，其他张只需要下载，不用处理
                val desBitmap = Bitmap.createBitmap(
                    sourceBitmap.width,
                    sourceBitmap.height,
                    Bitmap.Config.ARGB_8888
                )
                // srcRect spans the whole new bitmap, so the downloaded image is copied at full
                // size into a fresh ARGB_8888 bitmap that the canvas can draw over.
                val srcRect = Rect(0, 0, sourceBitmap.width, sourceBitmap.height)
                val canvas = Canvas(desBitmap)
                canvas.drawBitmap(sourceBitmap, null, srcRect, null)//现将获取的bitmap画上去

                //进行二维码叠加
                data?.let {
                    val qrcode = _Bitmaps.base64ToBitmap(it.qrCode)
                    // Size and margins come from item as text; a non-numeric value falls back to a
                    // 240 px size and 100 px right and bottom margins.
                    val qrSize = item.qrCodeSize.toIntOrNull() ?: 240
                    val qrRight = item.qrCodeRightSide.toIntOrNull() ?: 100
                    val qrBottom = item.qrCodeBottomSide.toIntOrNull() ?: 100
                    // The QR code is anchored to the bottom-right corner. For a 1080×1920 image
                    // with the defaults, destRect is (740, 1580, 980, 1820).
                    val destRect = Rect(
                        sourceBitmap.width - qrSize - qrRight,
                        sourceBitmap.height - qrSize - qrBottom,
                        sourceBitmap.width - qrRight,
                        sourceBitmap.height - qrBottom
                    )
                    canvas.drawBitmap(qrcode, null, destRect, null)
                }

                //进行图像截取
                val tempView = LayoutInflater.from(activity).inflate(
                    R.layout.dialog_share_material,
                    null,
                    false
                ) as NestedScrollView
                //判断图片是否过大 (目标是360宽，所以设定，宽度必须小于360*1.2，超出这个大小就对图片进行缩小)
                if (sourceBitmap.width > dp(360) * 1.2) {
                    //缩小图片
                    val factor = dp(360) * 1f / sourceBitmap.width //比例因子
                    // factor brings the width to exactly dp(360). For example, if dp(360) were
                    // 1080, a 1500-wide image exceeds 1296 and is scaled by 0.72 on both axes,
                    // which keeps its aspect ratio.
                    val matrix = Matrix()
                    matrix.postScale(factor, factor)
                    // The scaled copy is taken from desBitmap, so the QR overlay shrinks together
                    // with the image.
                    val resizedBitmap = Bitmap.createBitmap(
                        desBitmap,
                        0,
                        0,
                        desBitmap.width,
                        desBitmap.height,
                        matrix,
                        true
                    )
                    tempView.findViewById<ImageView>(R.id.iv_tempImage).setImageBitmap(resizedBitmap)
                } else {
                    tempView.findViewById<ImageView>(R.id.iv_tempImage).setImageBitmap(desBitmap)
                }
                // Without a store, the name and address views keep their layout text. Otherwise
                // the address joins the three area names with hyphens, then adds a space and the
                // street address.
                val store = UserInfoManager?.getStore()
                store?.let {
                    tempView.findViewById<TextView>(R.id.tv_tempStoreName).text = it.shopName
                    tempView.findViewById<TextView>(R.id.tv_tempAddress).text = "${it.areaName1}-${it.areaName2}-${it.areaName3} ${it.address}"
                }

                // The inflated view is never added to a window; the bitmap returned here is what
                // gets saved or shared.
                val shareBitmap = Utils.getBitmap(tempView)
                // Type 0 saves to the gallery, 1 shares to a WeChat chat and 2 shares to Moments;
                // any other value builds the card and then discards it.
                when (type) {
                    0 -> _Bitmaps.saveBitmapToGallery(activity, shareBitmap)
                    1 -> WXUtils.shareImage(shareBitmap, WXUtils.WXScene.WXSceneSession) //聊天界面
                    2 -> WXUtils.shareImage(shareBitmap, WXUtils.WXScene.WXSceneTimeline) //朋友圈
                }
            } catch (e: Exception) {
                // A failure while composing the first image is only logged and is not rethrown to
                // the caller.
                e.printStackTrace()
            }
        } else {
            // Later files show a 1-based counter, so progress 2 of total 5 reads 3/5. These files
            // are saved without the QR or store overlay.
            tvProgress.visibility = View.VISIBLE
            tvProgress.text = "${progress + 1}/$total"
            _Bitmaps.saveBitmapToGallery(activity, sourceBitmap)
        }
    }

    override fun onDownloadSuccess(list: List<File>) {
        // The dialog is dismissed for every type, but the success dialog appears only when saving.
        dialog.dismiss()
        if (type == 0) {
            DialogUtils.showMaterialSuccess(activity)
        }
    }
}
