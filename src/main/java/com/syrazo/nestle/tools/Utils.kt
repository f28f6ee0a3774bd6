/*
 * Collects view helpers for an Android app: snapshotting a scroll view to a bitmap, TextWatchers
 * that enable a submit button, toggle clear and password-eye icons or regroup phone input with
 * spaces, and password and QR-code checks. Top-level extensions load images with Glide through
 * refererUrl, which turns a blank URL into a null model and otherwise adds a Referer header, then
 * apply cropping, rounding, circles or blur. Other extensions gray out windows and views when
 * UserInfoManager.isGrayTheme() is set, format numbers and prices into strings or _Span text, fold
 * long text behind an expand link, and mask personal data. The watcher helpers add a new listener
 * on each call, so calling one twice on the same field stacks two listeners.
 */
package com.syrazo.nestle.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.selsaza.core.utils._EditTexts
import com.selsaza.kotlin.dp

import java.net.URI
import java.util.regex.Pattern
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.widget.ImageView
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
import com.selsaza.kotlin.glide.CircleCropBorder
import com.selsaza.kotlin.glide.RoundedTopCorners
import java.text.DecimalFormat

object Utils {

    /**
     * 截取长滚动View
     */
    fun getBitmap(scrollView: NestedScrollView): Bitmap {
        // Height comes from the first child, which is the full scrolled content, so the bitmap
        // also covers what is off screen; with no child it falls back to the view's own height.
        var width = scrollView.width
        var height = scrollView.getChildAt(0)?.height ?: scrollView.height
        // The gray background is set before drawing, so areas the content leaves transparent come
        // out gray in the ARGB_8888 bitmap instead of clear.
        scrollView.setBackgroundColor(Color.parseColor("#F6F6F6"))

        // A view that has not been laid out reports 0. It is measured at an exact 360dp width with
        // unbounded height and then laid out, so both sizes are non-zero before createBitmap,
        // which rejects zero sizes.
        if (width == 0 || height == 0) {
            scrollView.measure(
                View.MeasureSpec.makeMeasureSpec(360.dp(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            scrollView.layout(0, 0, scrollView.measuredWidth, scrollView.measuredHeight)
            width = scrollView.width
            height = scrollView.height
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        return bitmap
    }

    /**
     * Each listed field gets its own watcher, and a change in any one of them rechecks all the
     * fields. tvSubmit is enabled only while none of them is blank, and whitespace-only text
     * counts as blank. The state is first computed on a text change, not when this method is
     * called.
     */
    fun checkSubmit(tvSubmit: TextView, vararg edittexts: EditText) {
        edittexts.forEach { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                               after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val list = ArrayList<EditText>()
                    edittexts.forEach {
                        if (it.text.toString().isBlank()) {
                            list.add(it)
                        }
                    }
                    tvSubmit.isEnabled = list.isEmpty()
                }

            })
        }
    }

    /**
     * 检测清除trash输入和眼睛控制密码显示
     */
    fun checkEditCleanEye(edit: EditText, ivClean: View?, ivEye: View?) {
        // The icons show while the field has any text and hide when it is emptied. The ivClean
        // click calls setText(""), which runs this watcher and hides both icons.
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    ivClean?.visibility = View.VISIBLE
                    ivEye?.visibility = View.VISIBLE
                } else {
                    ivClean?.visibility = View.GONE
                    ivEye?.visibility = View.GONE
                }
            }

        })
        ivClean?.setOnClickListener {
            edit.setText("")
        }
        // The eye's selected flag holds the toggle state: selected shows the password through
        // _EditTexts.showPassword, and unselected hides it again.
        ivEye?.setOnClickListener { ivEye.isSelected = !ivEye.isSelected
            if (ivEye.isSelected) {
                _EditTexts.showPassword(edit)
            } else {
                _EditTexts.hidePassword(edit)
            }
        }

        // Sets the icons for the text the field already holds, since the watcher only reacts to
        // later changes.
        if (edit.text.toString().isBlank()) {
            ivClean?.visibility = View.GONE
            ivEye?.visibility = View.GONE
        } else {
            ivClean?.visibility = View.VISIBLE
            ivEye?.visibility = View.VISIBLE
        }
    }

    /**
     * 手机号码格式化
     */
    fun phoneNumFormat(editText: EditText) {
        // Regroups the field into blocks of 3, 4 and 4 characters separated by spaces, e.g.
        // 12345678901 becomes 123 4567 8901, and moves the cursor past any spaces that were
        // inserted.
        editText.addTextChangedListener(object : TextWatcher {
            var beforeTextLength = 0
            var onTextLength = 0
            // isChanged marks a pending reformat. It also guards against the nested watcher calls
            // that the setText below triggers.
            var isChanged = false
            var location = 0
            var tempChar: CharArray? = null
            // buffer holds the latest text taken in onTextChanged, and konggeNumberB holds the
            // space count before the edit, which is used to shift the cursor.
            val buffer = StringBuffer()
            var konggeNumberB = 0

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
                beforeTextLength = s.length
                // The buffer is cleared before each edit, so it only ever holds the newest text.
                if (buffer.isNotEmpty()) {
                    buffer.delete(0, buffer.length)
                }
                konggeNumberB = 0
                (0 until s.length).forEach {
                    if (s[it] == ' ') konggeNumberB++
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onTextLength = s.length
                buffer.append(s.toString())

                // No reformat happens when the length is unchanged, when the text is 3 characters
                // or shorter, or when this call comes from the setText in afterTextChanged, where
                // isChanged is still true. That nested call just clears the flag and returns, so
                // its afterTextChanged does nothing.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false
                    return
                }
                isChanged = true

            }

            override fun afterTextChanged(s: Editable) {
                if (isChanged) {
                    // The cursor position is read before rebuilding so it can be moved past
                    // inserted spaces.
                    location = editText.selectionEnd

                    var index = 0
                    // All spaces are stripped first. The next loop then inserts one at index 3 and
                    // one at index 8 of the growing string, and because the first insert shifts
                    // later characters, index 8 falls after the group of four.
                    while (index < buffer.length) {
                        if (buffer[index] == ' ') {
                            buffer.deleteCharAt(index)
                        } else {
                            index++
                        }
                    }

                    index = 0
                    var konggeNumberC = 0
                    while (index < buffer.length) {
                        if (index == 3 || index == 8) {
                            buffer.insert(index, ' ')
                            konggeNumberC++
                        }
                        index++
                    }

                    // Example: before the edit the text is '123 4567' with one space, and the user
                    // appends 8, giving '123 45678'. It is rebuilt as '123 4567 8' with two
                    // spaces, so the cursor moves from 9 to 10. A drop in spaces never moves it
                    // back.
                    if (konggeNumberC > konggeNumberB) {
                        location += konggeNumberC - konggeNumberB
                    }

                    tempChar = CharArray(buffer.length)
                    buffer.getChars(0, buffer.length, tempChar, 0)
                    // The string is captured before setText because the nested beforeTextChanged
                    // clears buffer.
                    var str = buffer.toString()
                    // The cursor is clamped to the new text bounds so that setSelection gets a
                    // valid offset.
                    if (location > str.length) {
                        location = str.length
                    } else if (location < 0) {
                        location = 0
                    }

                    editText.setText(str)
                    Selection.setSelection(editText.text, location)
                    // The flag is cleared only after setText and setSelection, so the nested
                    // callbacks above skip their work.
                    isChanged = false
                }
            }

        })
    }


    /**
     * 检查密码：需同时包含数字、大写字母和小写字母，且长度不少于10位
     */
    fun checkPwd(str: String): Boolean {
        // Example: 'Abcdefgh12' passes, with 10 characters, an uppercase letter, a lowercase
        // letter and a digit. 'abcdefgh12' fails because it has no uppercase letter. Only ASCII
        // letters and digits count.
        return hasNum(str) && hasUpLetter(str) && hasLowLetter(str)
                && str.length >= 10
    }

    fun hasNum(content: String?): Boolean {
        // Pattern.matches must match the whole input, hence the leading and trailing .*; one digit
        // anywhere is enough.
        return Pattern.matches(".*[0-9]+.*\$", content)
    }

    fun hasUpLetter(content: String?): Boolean {
        return Pattern.matches(".*[A-Z]+.*", content)
    }

    fun hasLowLetter(content: String?): Boolean {
        return Pattern.matches(".*[a-z]+.*", content)
    }

    fun hasSpecialChar(content: String?): Boolean {
        // True when at least one character from the bracketed set appears; the set holds both
        // ASCII and full-width punctuation.
        return Pattern.matches(".*[`_~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+.*",
                content)
    }

    /**
     * 解析二维码内容
     */
    fun parseQrCode(txt: String?): String? {
        // A 20-character text is taken as a bare code without parsing.
        if (txt != null && txt.length == 20) return txt
        // Any other text must be a URI on the one fixed host. The code is its path minus the
        // leading slash, accepted only at 20, 15 or 13 characters, so a path of '/' followed by 13
        // characters returns those 13. Any parsing error, including a null txt, is caught and
        // gives null.
        try {
            val uri = URI(txt)
            val path = uri.path
            if (uri.host == "qr.example" && path.length > 1) {

                var code = uri.path.substring(1, uri.path.length)
                if (code.length == 20 || code.length == 15 || code.length == 13) {
                    return code
                } else {
                    return null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}

/**
 * 加载圆角图片（中心裁剪）
 */
fun ImageView.loadRoundImage(url: String?, round: Int = 8, res: Int = -1) {
    // Center-crops first, then rounds the corners by round converted to dp. The error, placeholder
    // and fallback images are set only when res is not -1.
    val builder = Glide.with(this).load(url.refererUrl())
    val options = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(round.dp())))
    if (res != -1) options.error(res).placeholder(res).fallback(res)
    builder.apply(options).into(this)
}

fun ImageView.loadRoundImage2(url: String?, round: Int = 8, res: Int = -1) {
    val builder = Glide.with(this).load(url.refererUrl())
    // Rounds the corners without a CenterCrop step first.
    val options = RequestOptions.bitmapTransform(RoundedCorners(round.dp()))
    if (res != -1) options.error(res).placeholder(res).fallback(res)
    builder.apply(options).into(this)
}

fun ImageView.loadRoundImageDoInvalidate(url: String?, round: Int = 8) {
    Glide.with(this).asBitmap()
        .load(url.refererUrl())
        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(round.dp()))))
        .into(object : SimpleTarget<Bitmap?>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {}
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                setImageBitmap(resource)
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
                return true
            }
            override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (resource != null) {
                    setImageBitmap(_Bitmaps.doBlur(context, 25, resource))
                }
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
    // A zero borderWidth uses plain CircleCrop. Otherwise CircleCropBorder gets the width
    // converted with _Views.dip2px, plus the border color.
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
    // Only the top corners are rounded, with dp converted to pixels; no placeholder or error image
    // is set.
    Glide.with(this).load(url.refererUrl()).apply(RequestOptions.bitmapTransform(RoundedTopCorners(dp.dp()))).into(this)
}

/**
 * 加载图
 */
fun ImageView.loadUrlImage(url: String?, res: Int = -1) {
    var options = Glide.with(this).load(url.refererUrl())
    // A res of -1 means no placeholder, error or fallback image is set.
    if (res != -1) options = options.error(res).placeholder(res).fallback(res)
    options.into(this)
}

/**
 * 加【有】入referer的图
 */
fun String?.refererUrl(): GlideUrl? {
    // True both for null, since null != false, and for blank text. Such URLs give a null model,
    // and Glide then shows the fallback or error image.
    if (this?.trim()?.isBlank() != false) return null
    // The URL is trimmed, and every request carries a Referer header set to Constant.BASE_HOST.
    return GlideUrl(this?.trim(), Headers { mutableMapOf("Referer" to Constant.BASE_HOST) })
}

fun ImageView.randomRoundImage(round: Int = 8, res: Int = -1) {
    setImageDrawable(_Colors.randomColorDrawable())
}

fun Activity.grayTheme() {
    val decorView = window.decorView
    if (UserInfoManager.isGrayTheme()) {
        // A saturation of 0 makes the color matrix produce grayscale. Setting it as the paint of
        // the decor view's hardware layer filters everything the window draws.
        val paint = Paint()
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        paint.colorFilter = filter
        decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

fun Dialog.grayTheme() {
    val decorView = this.window?.decorView
    // Does nothing while the dialog has no window.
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
    // Applies the same grayscale filter, limited to this view and its children.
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
 * The '0.##' pattern keeps at most two decimals and drops trailing zeros: 3.10 gives '3.1', 3.0
 * gives '3', 2.456 gives '2.46'. DecimalFormat uses the default locale's decimal separator.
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
 * The '0.0' pattern always shows one decimal: 2.0 gives '2.0', 2.46 gives '2.5'.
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
        // When the formatted value contains a dot, e.g. '12.50', it is split into '12' and '.50',
        // and textSize is applied after the fraction is appended. Without a dot the plain string
        // is returned. Null, empty and blank input give ''.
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
                // A minus sign is moved in front of the currency sign, so '-3.50' becomes prefix
                // '-¥' and body '3.50'. replace removes every '-', not only the first.
                val it = if (_it.contains("-")) {
                    prefix = "-$prefix";
                    _it.replace("-", "")
                } else _it
                // rmbSize is applied right after the prefix. When there is a dot, the integer and
                // fraction parts are appended separately before textSize is applied.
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
    // Null or unparsable input maps to -1.0, and the first branch returns the input unchanged. An
    // input that parses to exactly -1.0 is also returned unchanged.
    val value: Double = this?.toDoubleOrNull() ?: -1.0
    return when {
        value == -1.0 -> this
        // Values below 10000 are shown with two decimals. Values below 100000000 are divided by
        // 10000 with the 万 suffix, e.g. 123456 gives '12.35万'. Larger values are divided by
        // 100000000 with 亿, and the suffixes use size 12.
        value < 10000 -> String.format("%.2f", 1f * value)
        value < 100000000 -> _Span.newSpan(String.format("%.2f", 1f * value / 10000))
                .append("万").setTextSize(12).build()
        else -> _Span.newSpan(String.format("%.2f", 1f * value / 10000 / 10000))
                .append("亿").setTextSize(12).build()
    }
}

fun String?.formatBigIntValue(): CharSequence? {
    // Null or unparsable input maps to -1, which falls into the value < 10000 branch, so it is
    // returned unchanged like every value below 10000. A larger example: 250000 gives '25.00万'.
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
    // Uses the same thresholds but with integer division, so digits are truncated: 129999 gives
    // '12万' and 250000000 gives '2亿', with text size 16.
    val value: Long = this?.toLongOrNull() ?: -1
    return when {
        value < 10000 -> this
        value < 100000000 -> _Span.newSpan((value / 10000).toString()).append("万").setTextSize(16).build()
        else -> _Span.newSpan((value / 10000 / 10000).toString()).append("亿").setTextSize(16).build()
    }
}

/**
 * 以上扩展函数的普通函数写法，接收者作为第一个参数，如 refererUrl(url)、formatRMB(price, 12)
 */
@JvmName("_refererUrl") fun refererUrl(url: String?) = url.refererUrl()
@JvmName("_formatRMB") fun formatRMB(value: String?, textSize: Int = 8) = value.formatRMB(textSize)
@JvmName("_formatRMBPrice") fun formatRMBPrice(value: String?, rmbSize: Int = 8, textSize: Int = 15) = value.formatRMBPrice(rmbSize, textSize)
@JvmName("_formatBigDoubleValue") fun formatBigDoubleValue(value: String?) = value.formatBigDoubleValue()
@JvmName("_formatBigIntValue") fun formatBigIntValue(value: String?) = value.formatBigIntValue()
@JvmName("_formatBigIntValue2") fun formatBigIntValue2(value: String?) = value.formatBigIntValue2()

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
    // A view that is not yet measured has width 0, so the clipping is posted to run after layout,
    // once the width is known.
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
    // StaticLayout wraps the message with the TextView's paint at its content width (width minus
    // horizontal padding), the same way the view would wrap it.
    val layout = StaticLayout(
        message, tv.paint, tv.width - tv.paddingLeft - tv.paddingRight,
        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
    )
    // Text that fits within maxLine lines is shown whole, with no expand link.
    if (layout.lineCount <= maxLine) {
        tv.text = message
        return
    }
    // i is the offset where line maxLine ends. Four characters are cut to leave room for '...' and
    // the expand label, so maxLine 1 ending at 30 keeps message[0, 26). When i is 4 or less, the
    // full message is kept before the label.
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

    // The holder lets each click handler reach the other sequence. The fold handler is built
    // before showClipCharSequence is assigned, and it reads that value only when clicked.
    val text = Text()
    text.showFullCharSequence = _Span.newSpan(message)
        .append(fold)
        .setTextColor(textColor)
        .setStyle(Typeface.BOLD)
        .setOnClickListener(tv) {
            // Switching the text and isSelected, then calling notifyDataSetChanged, makes the list
            // rebind; isSelected records whether the full text is showing.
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
            tv.isSelected = true
            adapter.notifyDataSetChanged()
        }
        .build()
    // The view starts in the clipped state.
    tv.text = text.showClipCharSequence
}

/**
 * 保留前3位和后4位，中间用****隐藏
 */
fun String?.hideMiddleText() = if (this == null) "" else _Strings.hideMiddleText(this, 3, "****", 4)

/**
 * Null gives ''. A single character is returned as is, and two characters keep the first plus '*'.
 * Longer text keeps one character at each end, or two when that end character's code is above
 * 50000, e.g. 'abcd' gives 'a*d'.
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
 * Text of up to 6 characters becomes '*****'. Longer text drops its last 6 characters and appends
 * six stars, e.g. 'abcdefghij' gives 'abcd******'.
 */
fun String?.hideAddressText() = if (this == null) "" else if (length <= 6) "*****" else subSequence(
    0,
    length - 6
).toString() + "******"

/**
 * Only the last four characters are kept, behind three fixed star groups whatever the length, e.g.
 * '1234567890123456' gives '**** **** **** 3456'. Text of 4 characters or fewer gives '*****'.
 */
fun String?.hideBankNoText() = if (this == null) "" else if (length <= 4) "*****" else "**** **** **** " + subSequence(
    length - 4,
    length
)

/**
 * The first 3 and last 4 characters are kept with 12 stars between them, e.g. '123456789012345678'
 * gives '123************5678'. Text of 7 characters or fewer gives '*****'.
 */
fun String?.hideIdNoText() = if (this == null) "" else if (length <= 7) "*****" else subSequence(
    0,
    3
).toString() + "************" + subSequence(length - 4, length)

/**
 * 统一任务声明文件读写权限
 */
inline fun FragmentActivity.requestFileReadWritePermission(crossinline callback: () -> Unit) {
    // From Android Q onward the callback runs at once, without a request. Below Q,
    // WRITE_EXTERNAL_STORAGE is requested and the callback runs only when it is granted; a denial
    // does nothing. crossinline is needed because the callback is invoked from inside an anonymous
    // object.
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
