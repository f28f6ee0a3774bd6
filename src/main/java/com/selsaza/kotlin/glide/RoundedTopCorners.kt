/*
 * A Glide transformation that redraws the source into a pooled ARGB_8888 bitmap of the same size.
 * A BitmapShader fills a path whose top-left and top-right corners are rounded, so the bottom
 * corners stay square and the cut corners stay transparent. outWidth and outHeight are not used,
 * so the output keeps the input size. Cache identity is ID plus radius.
 */
package com.selsaza.kotlin.glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * 只有上面两个角是圆角
 *
 * @param radius 圆角半径 px
 */
class RoundedTopCorners(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Marks the bitmap as having alpha, so the corner areas outside the path stay transparent.
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The output has the source's size, so the shader maps pixels one to one; CLAMP only
            // matters at the edges.
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val r = radius.toFloat()
        val path = Path().apply {
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()),
                floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f), Path.Direction.CW)
        }
        Canvas(bitmap).apply {
            drawPath(path, paint)
            setBitmap(null)
        }
        return bitmap
    }

    override fun equals(other: Any?) = other is RoundedTopCorners && other.radius == radius

    override fun hashCode() = ID.hashCode() * 31 + radius

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius".toByteArray(Key.CHARSET))
    }

    companion object {
        private const val ID = "com.selsaza.kotlin.glide.RoundedTopCorners"
    }
}
