package com.syrazo.nestle.tools

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.Constant
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Colors
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Permissions
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Views
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.glide.CircleCropBorder
import com.selsaza.kotlin.glide.RoundedTopCorners
import java.text.DecimalFormat

/**
 * 加载圆角图片（中心裁剪）
 */
fun ImageView.loadRoundImage(url: String?, round: Int = 8, res: Int = -1) {
    val builder = Glide.with(this).load(url.refererUrl())
    val options = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(round.dp())))
    if (res != -1) options.error(res).placeholder(res).fallback(res)
    builder.apply(options).into(this)
}

fun ImageView.loadRoundImage2(url: String?, round: Int = 8, res: Int = -1) {
    val builder = Glide.with(this).load(url.refererUrl())
    val options = RequestOptions.bitmapTransform(RoundedCorners(round.dp()))
    if (res != -1) options.error(res).placeholder(res).fallback(res)
    builder.apply(options).into(this)
}

fun ImageView.loadRoundImageDoInvalidate(url: String?, round: Int = 8) {
    Glide.with(this).asBitmap()
        .load(url.refererUrl())
        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(round.dp()))))
        .into(object : SimpleTarget<Bitmap?>() {
            // Failure leaves the current image in place.
            override fun onLoadFailed(errorDrawable: Drawable?) {}
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                setImageBitmap(resource)
                // This forces a redraw once the bitmap arrives outside Glide's normal view target.
                invalidate()
            }
        })
}

fun ImageView.loadRoundImageDoBlur(url: String?, round: Int = 8) {
    Glide.with(this).asBitmap()
        .load(url.refererUrl())
        .apply(RequestOptions.bitmapTransform(RoundedCorners(round.dp())))
        .addListener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
                // Returning true tells Glide the result is handled, so the target is not set. A
                // failure shows nothing and leaves the previous image.
                return true
            }
            override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (resource != null) {
                    setImageBitmap(_Bitmaps.doBlur(context, 25, resource))
                }
                // The blurred copy is set here instead of the rounded bitmap, because returning
                // true stops Glide from setting it.
                return true
            }
        })
        .into(this)
}

/**
 * 加载圆图
 */
fun ImageView.loadCircleImage(url: String?, borderWidth: Float = 0f, borderColor: Int = Color.WHITE, res: Int = -1) {
    val builder = Glide.with(this).load(url.refererUrl())
    // A width of 0 means a plain circle crop. Otherwise the border width is converted from dp to
    // pixels.
    val options = if (borderWidth == 0f) RequestOptions.bitmapTransform(CircleCrop())
                  else RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(borderWidth), borderColor))
    if (res != -1) options.error(res).placeholder(res).fallback(res)
    builder.apply(options)
    builder.into(this)
}

/**
 * 加载顶部圆角图
 */
fun ImageView.loadRoundTopImage(url: String?, dp: Int) {
    Glide.with(this).load(url.refererUrl()).apply(RequestOptions.bitmapTransform(RoundedTopCorners(dp.dp()))).into(this)
}

/**
 * 加载图
 */
fun ImageView.loadUrlImage(url: String?, res: Int = -1) {
    var options = Glide.with(this).load(url.refererUrl())
    if (res != -1) options = options.error(res).placeholder(res).fallback(res)
    options.into(this)
}

/**
 * 加【有】入referer的图
 */
fun String?.refererUrl(): GlideUrl? {
    // Null, empty or all-space input gives a null model, which Glide treats as missing and shows
    // the fallback drawable if one is set. Otherwise the trimmed URL is sent with a Referer header
    // set to Constant.BASE_HOST.
    if (this?.trim()?.isBlank() != false) return null
    return GlideUrl(this?.trim(), Headers { mutableMapOf("Referer" to Constant.BASE_HOST) })
}

fun ImageView.randomRoundImage(round: Int = 8, res: Int = -1) {
    setImageDrawable(_Colors.randomColorDrawable())
}

fun Activity.grayTheme() {
    val decorView = window.decorView
    if (UserInfoManager.isGrayTheme()) {
        val paint = Paint()
        val matrix = ColorMatrix()
        // Zero saturation renders grayscale. The hardware layer's paint filters everything the
        // view draws, including its children.
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        paint.colorFilter = filter
        decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

fun Dialog.grayTheme() {
    val decorView = this.window?.decorView
    // A dialog's window can be null, so the filter is only applied once it exists.
    if (decorView != null && UserInfoManager.isGrayTheme()) {
        val paint = Paint()
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        paint.colorFilter = filter
        decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

fun View.grayTheme() {
    if (UserInfoManager.isGrayTheme()) {
        val paint = Paint()
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        paint.colorFilter = filter
        setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

fun String?.formatDecimals() = if (isNullOrBlank()) "" else _Doubles.format(this!!.toDouble(), 2, true)
fun Double.formatDecimals() = _Doubles.format(this, 2, true)
/**
 * "0.##" drops trailing zeros: 3.10 gives "3.1" and 3.0 gives "3".
 */
fun String?.formatValue() = if (isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(this))
fun Double.formatValue() = DecimalFormat("0.##").format(this)
fun Float.formatValue() = DecimalFormat("0.##").format(this)
fun Float.formatDecimals() = _Doubles.format(this.toDouble(), 2, true)

/**
 * 保留一位有效数
 */
fun String?.formatDecimals1() =
    if (isNullOrBlank()) "" else DecimalFormat("0.0").format(_Doubles.toDouble(this))

/**
 * Exactly one decimal: 2.46 gives "2.5" and 3 gives "3.0".
 */
fun Double.formatDecimals1() = DecimalFormat("0.0").format(this)

/**
 * 格式化人名币：如：¥11.22
 */
fun String?.formatRMB(textSize: Int = 8) = if (this == null) ""
else _Span.newSpan("¥").setTextSize(textSize).append(this).build()

/**
 * 格式化 Price 价钱
 */
fun String?.formatPrice(textSize: Int = 15) =
    if (isNullOrEmpty()) "" else (
        if (isBlank())
            ""
        else
            _Doubles.format(
                this!!.toDouble(), 2, true
            )
    ).let {
        // The integer part and the fraction from the dot onward are appended as separate pieces.
        return@let if (it.contains("."))
            _Span.newSpan(it.substring(0, it.indexOf(".")))
                .append(it.substring(it.indexOf(".")))
                .setTextSize(
                    textSize
                ).build() as CharSequence
        else
            it
    }

/**
 * 格式化人名币 price
 */
fun String?.formatRMBPrice(rmbSize: Int = 8, textSize: Int = 15) =
    if (isNullOrEmpty()) "" else
        (if (isBlank())
            ""
        else
            _Doubles.format(this!!.toDouble(), 2, true))
            .let { _it ->
                var prefix = "¥"
                // The minus sign moves in front of the currency mark: "-12.50" shows as "-¥12.50".
                val it = if (_it.contains("-")) {
                    prefix = "-$prefix";
                    _it.replace("-", "")
                } else _it
                if (it.contains("."))
                    _Span.newSpan(prefix).setTextSize(rmbSize)
                        .append(it.substring(0, it.indexOf("."))).append(it.substring(it.indexOf(".")))
                        .setTextSize(textSize).build()
                else
                    _Span.newSpan(prefix).setTextSize(rmbSize).append(it).build()
            }

/**
 * 将大数字转换为**万或**亿
 */
fun String?.formatBigDoubleValue(): CharSequence? {
    // -1.0 marks text that is not a number, so that text, and a literal "-1", are returned
    // unchanged. For example, "123456" gives "12.35万" and 100000000 gives "1.00亿".
    val value: Double = this?.toDoubleOrNull() ?: -1.0
    return when {
        value == -1.0 -> this
        value < 10000 -> String.format("%.2f", 1f * value)
        value < 100000000 -> _Span.newSpan(String.format("%.2f", 1f * value / 10000))
                .append("万").setTextSize(12).build()
        else -> _Span.newSpan(String.format("%.2f", 1f * value / 10000 / 10000))
                .append("亿").setTextSize(12).build()
    }
}

fun String?.formatBigIntValue(): CharSequence? {
    // Text that is not a number becomes -1 and, like any value under 10000, is returned as is.
    val value: Long = this?.toLongOrNull() ?: -1
    return when {
        value < 10000 -> this
        value < 100000000 -> _Span.newSpan(String.format("%.2f", 1f * value / 10000))
                .append("万").setTextSize(12).build()
        else -> _Span.newSpan(String.format("%.2f", 1f * value / 10000 / 10000))
                .append("亿").setTextSize(12).build()
    }
}

fun String?.formatBigIntValue2(): CharSequence? {
    val value: Long = this?.toLongOrNull() ?: -1
    return when {
        value < 10000 -> this
        // Integer division truncates: 123456 gives "12万", not "12.35万".
        value < 100000000 -> _Span.newSpan((value / 10000).toString()).append("万").setTextSize(16).build()
        else -> _Span.newSpan((value / 10000 / 10000).toString()).append("亿").setTextSize(16).build()
    }
}

// ------------------------------------------------------------------------------清除 及 全文文本处理

/**
 * 全文裁切处理
 */
fun TextView.clipExpandToTextView(
    adapter: _BaseRecyclerAdapter<String>,
    message: String?,
    maxLine: Int = 1,
    expand: String = "全文",
    fold: String = "收起",
    data: MaterialListEntity.Item,
    textColor: Int = Color.BLUE
) {
    // A width of zero means the view has not been laid out yet, so measuring is posted until after
    // layout; otherwise StaticLayout would wrap against zero width.
    if (measuredWidth == 0) {
        post { clipString(adapter, this, message, maxLine, expand, fold, data, textColor) }
    } else {
        clipString(adapter, this, message, maxLine, expand, fold, data, textColor)
    }
}

private fun clipString(
    adapter: _BaseRecyclerAdapter<String>,
    tv: TextView,
    message: String?,
    maxLine: Int = 1,
    expand: String = "全文",
    fold: String = "收起", data: MaterialListEntity.Item,
    textColor: Int = Color.BLUE
) {
    if (message.isNullOrEmpty()) {
        tv.text = ""
        return
    }
    var show = message
    // Lines are measured with the view's own paint and its width minus horizontal padding, so the
    // line count matches what the TextView will draw.
    val layout = StaticLayout(
        message, tv.paint, tv.width - tv.paddingLeft - tv.paddingRight,
        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
    )
    if (layout.lineCount <= maxLine) {
        tv.text = message
        return
    }
    // This is the character offset just past the last allowed line. Four characters are dropped to
    // leave room for "..." and the expand label; for example, an end of 20 keeps the first 16
    // characters. At 4 or less, the whole message is kept.
    val i = layout.getLineEnd(maxLine - 1)
    if (i > 4) {// 截掉末行最后4个字符
        show = message.substring(0, i - 4)
    }

    /** CharSequence 持有  */
    class Text {
        /** 只显示裁切内容+全文  */
        var showClipCharSequence: CharSequence? = null
        /** 只显示（完整内容+收起）  */
        var showFullCharSequence: CharSequence? = null
    }

    // A holder is used so each click handler can reach the other span, which is built after it;
    // the fields are read when the click happens.
    val text = Text()
    text.showFullCharSequence = _Span.newSpan(message)
        .append(fold)
        .setTextColor(textColor)
        .setStyle(Typeface.BOLD)
        .setOnClickListener(tv) {
            tv.text = text.showClipCharSequence
            tv.isSelected = false
            adapter.notifyDataSetChanged()
        }
        .build()
    text.showClipCharSequence = _Span.newSpan(show)
        .append("...")
        .append(expand)
        .setStyle(Typeface.BOLD)
        .setTextColor(textColor)
        .setOnClickListener(tv) {
            tv.text = text.showFullCharSequence
            // isSelected records whether the full text is showing.
            tv.isSelected = true
            adapter.notifyDataSetChanged()
        }
        .build()
    tv.text = text.showClipCharSequence
}

/**
 * 保留前3位和后4位，中间用****隐藏
 */
fun String?.hideMiddleText() = if (this == null) "" else _Strings.hideMiddleText(this, 3, "****", 4)

/**
 * One character is kept as is, two become first + "*", and longer names keep one character at each
 * end. It becomes two at an end whose character code is above 50000. For example, "abc" gives
 * "a*c".
 */
fun String?.hideNameText() = if (this == null) "" else if (length <= 1) this else if (length == 2) {
    "" + take(1) + "*"
} else {
    var start = take(1)
    start = if (start.toCharArray().first() > 50000.toChar()) take(2) else start
    var stop = takeLast(1)
    stop = if (stop.toCharArray()
            .first() > 50000.toChar()
    ) takeLast(2) else stop
    "$start*$stop"
}

/**
 * All but the last six characters are kept and six stars are added. Six characters or fewer become
 * five stars.
 */
fun String?.hideAddressText() = if (this == null) "" else if (length <= 6) "*****" else subSequence(
    0,
    length - 6
).toString() + "******"

/**
 * Only the last four characters are shown, after a fixed mask.
 */
fun String?.hideBankNoText() = if (this == null) "" else if (length <= 4) "*****" else "**** **** **** " + subSequence(
    length - 4,
    length
)

/**
 * The first 3 and last 4 characters are kept around 12 stars. Seven characters or fewer are fully
 * masked.
 */
fun String?.hideIdNoText() = if (this == null) "" else if (length <= 7) "*****" else subSequence(
    0,
    3
).toString() + "************" + subSequence(length - 4, length)

/**
 * 统一任务声明文件读写权限
 */
inline fun FragmentActivity.requestFileReadWritePermission(crossinline callback: () -> Unit) {
    // From Android Q the callback runs without asking for WRITE_EXTERNAL_STORAGE. Below Q it runs
    // only when the permission is granted, and never on denial.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        callback()
    } else {
        _Permissions._requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            object : _Permissions.PermissionRequest {
                override fun onCallPermission(isSuccess: Boolean, vararg p1: String) {
                    if (isSuccess) callback()
                }
            })
    }
}
