/*
 * Opens the gallery for one image and returns its path through callback, cropping it first when
 * both ratios are positive. Each picked file is copied into the app sandbox, and the sandbox path
 * is preferred over the real path. cropPhoto centre-crops the largest rectangle of the given
 * width-to-height ratio and writes it as a JPEG in the cache directory. Cancelling, or a result
 * with no usable path, calls nothing.
 */
package com.syrazo.nestle.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.syrazo.nestle.tools.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils

import java.io.File

/**
 * 从相册选择一张图片（复制到沙盒），ratioW、ratioH 大于0时按该宽高比居中裁剪
 */
internal fun PictureSelector.selectPhoto(context: Context, ratioW: Float, ratioH: Float, callback: (MutableList<String>) -> Unit) {
    openGallery(SelectMimeType.ofImage())
        .setImageEngine(GlideEngine.createGlideEngine())
        .setSandboxFileEngine { ctx, srcPath, mineType, call ->
            call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(ctx, srcPath, mineType))
        }
        .setMaxSelectNum(1)
        .forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>) {
                // mapNotNull drops an item whose realPath is also null when it has no sandbox
                // path.
                val paths = result.mapNotNull { if (it.sandboxPath.isNullOrEmpty()) it.realPath else it.sandboxPath }
                    .map { if (ratioW > 0 && ratioH > 0) cropPhoto(context, it, ratioW / ratioH) else it }
                if (paths.isNotEmpty()) callback(paths.toMutableList())
            }

            override fun onCancel() {}
        })
}

/**
 * 按宽高比居中裁剪，保存为新文件
 */
private fun cropPhoto(context: Context, path: String, ratio: Float): String {
    // A file that cannot be decoded is returned uncropped.
    val source = BitmapFactory.decodeFile(path) ?: return path
    var width = source.width
    // Example: ratio 1 on a 1200x800 image gives height 1200, which is too tall, so height becomes
    // 800 and width 800, cropped from x 200, y 0.
    var height = (width / ratio).toInt()
    if (height > source.height) {
        height = source.height
        width = (height * ratio).toInt()
    }
    val bitmap = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
    val file = File(context.cacheDir, "crop_${System.currentTimeMillis()}.jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return file.path
}
