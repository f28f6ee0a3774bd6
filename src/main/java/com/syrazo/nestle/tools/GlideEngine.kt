/*
 * Implements PictureSelector's ImageEngine with Glide and hands out one shared instance from
 * createGlideEngine, created on first use. Plain loads go straight into the view, and the sized
 * variant caps the decode at the given width and height. Album covers are decoded as bitmaps at
 * 180×180, center-cropped and given 4 dp rounded corners. Grid thumbnails are 200×200 and
 * center-cropped. Pause and resume forward to Glide's request manager for the given context.
 */
package com.syrazo.nestle.tools

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.luck.picture.lib.engine.ImageEngine
import com.selsaza.kotlin.dp

/**
 * PictureSelector 图片加载引擎 (Glide)
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        // override limits the decoded size to maxWidth × maxHeight pixels.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    // 相册封面
    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        // Transformations apply in order, so the image is first cropped to the 180×180 square and
        // the corners are rounded on the cropped result. dp(4) converts the radius to pixels.
        Glide.with(context).asBitmap().load(url).override(180, 180)
            .transform(CenterCrop(), RoundedCorners(dp(4))).into(imageView)
    }

    // 列表缩略图
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still share one
         * engine.
         */
        private val instance by lazy { GlideEngine() }

        fun createGlideEngine() = instance
    }
}
