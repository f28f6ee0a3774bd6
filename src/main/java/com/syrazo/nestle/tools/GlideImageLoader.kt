/*
 * Adapts Glide to the Unicorn customer-service SDK's image-loader interface. loadImage turns the
 * SDK's requested size into a Glide target size, decodes the uri as a Bitmap, and reports the
 * result back through the SDK's listener. Synchronous loading always returns null, so the SDK gets
 * images only through the asynchronous path.
 */
package com.syrazo.nestle.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader

class GlideImageLoader(context: Context) : UnicornImageLoader {

    // 只保存 ApplicationContext，防止 Activity 泄漏
    private val context: Context = context.applicationContext

    override fun loadImage(
        uri: String,
        width: Int,
        height: Int,
        listener: ImageLoaderListener
    ) {
        var targetWidth = width
        var targetHeight = height

        // 如果 width/height <= 0，代表使用方想加载原图
        if (targetWidth <= 0 || targetHeight <= 0) {
            targetWidth = Target.SIZE_ORIGINAL
            targetHeight = Target.SIZE_ORIGINAL
        }

        Glide.with(context) // 使用 ApplicationContext，防止内存泄漏
            .asBitmap()
            .load(uri)
            .into(object : CustomTarget<Bitmap>(targetWidth, targetHeight) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    listener?.onLoadComplete(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // 资源被清理时调用
                }

                // A failed load passes null to the SDK instead of the error drawable.
                // onLoadCleared holds no bitmap reference, so it has nothing to release.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    listener.onLoadFailed(null)
                }

                override fun onLoadStarted(placeholder: Drawable?) {}
            })
    }

    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        // 不支持同步加载
        return null
    }
}
