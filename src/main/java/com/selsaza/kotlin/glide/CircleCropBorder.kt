/*
 * A Glide BitmapTransformation that crops to a circle with TransformationUtils.circleCrop, then
 * strokes a ring of borderWidth px in borderColor onto that same bitmap. equals, hashCode and
 * updateDiskCacheKey all cover ID, width and color. Instances with equal width and color therefore
 * share cached results, and different ones stay apart.
 */
package com.selsaza.kotlin.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * 圆形裁剪并加一圈边框
 *
 * @param borderWidth 边框宽度 px
 */
class CircleCropBorder(private val borderWidth: Int, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        // A width of zero or less returns the plain circle.
        if (borderWidth <= 0) return bitmap
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth.toFloat()
            color = borderColor
        }
        // 边框画在圆的内侧
        val radius = minOf(bitmap.width, bitmap.height) / 2f - borderWidth / 2f
        Canvas(bitmap).apply {
            drawCircle(bitmap.width / 2f, bitmap.height / 2f, radius, paint)
            // Detaches the canvas before the bitmap goes back to Glide.
            setBitmap(null)
        }
        return bitmap
    }

    override fun equals(other: Any?) =
        other is CircleCropBorder && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode() = (ID.hashCode() * 31 + borderWidth) * 31 + borderColor

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$borderWidth$borderColor".toByteArray(Key.CHARSET))
    }

    companion object {
        private const val ID = "com.selsaza.kotlin.glide.CircleCropBorder"
    }
}
