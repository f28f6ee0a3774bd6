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

object Utils {

    /**
     * 截取长滚动View
     */
    fun getBitmap(scrollView: NestedScrollView): Bitmap {
        // Width and height are 0 until the view has been laid out. In that case it is measured and
        // laid out here before drawing.
        var width = scrollView.width
        var height = scrollView.height
        // The background is set before drawing so that the captured image is not transparent
        // behind the content.
        scrollView.setBackgroundColor(Color.parseColor("#F6F6F6"))

        if (width == 0 || height == 0) {
            // The width is fixed at 360dp and the height is UNSPECIFIED, so the measured height
            // covers the whole scrolled content, not just the visible part.
            scrollView.measure(
                View.MeasureSpec.makeMeasureSpec(360.dp(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            scrollView.layout(0, 0, scrollView.measuredWidth, scrollView.measuredHeight)
            width = scrollView.width
            height = scrollView.height
        }

        // Bitmap.createBitmap throws if the measured height is still 0, which happens for empty
        // content.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        return bitmap
    }

    fun checkSubmit(tvSubmit: TextView, vararg edittexts: EditText) {
        edittexts.forEach { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                               after: Int) {

                }

                // On every change, all fields are checked again. The button is enabled only when
                // none of them is blank. Its state is not touched until the first edit.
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
        // The selected state tracks whether the password is currently shown.
        ivEye?.setOnClickListener { ivEye.isSelected = !ivEye.isSelected
            if (ivEye.isSelected) {
                _EditTexts.showPassword(edit)
            } else {
                _EditTexts.hidePassword(edit)
            }
        }

        // The watcher only reacts to later edits, so the starting visibility is set here from the
        // text already in the field.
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
        editText.addTextChangedListener(object : TextWatcher {
            var beforeTextLength = 0
            var onTextLength = 0
            var isChanged = false
            var location = 0
            var tempChar: CharArray? = null
            val buffer = StringBuffer()
            var konggeNumberB = 0

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
                beforeTextLength = s.length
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

                // This skips formatting when the length is unchanged, when there are 3 or fewer
                // characters, or when the change comes from the setText below. That setText fires
                // this watcher again while isChanged is true, so the nested call only resets the
                // flag, and the nested afterTextChanged then does nothing.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false
                    return
                }
                isChanged = true

            }

            override fun afterTextChanged(s: Editable) {
                if (isChanged) {
                    location = editText.selectionEnd

                    var index = 0
                    // All spaces are removed first, so the spaces are rebuilt from the digits
                    // alone.
                    while (index < buffer.length) {
                        if (buffer[index] == ' ') {
                            buffer.deleteCharAt(index)
                        } else {
                            index++
                        }
                    }

                    index = 0
                    var konggeNumberC = 0
                    // A space goes at index 3 and at index 8, and only while that index is inside
                    // the text. For example, "13812345678" becomes "138 1234 5678", and "1381"
                    // becomes "138 1".
                    while (index < buffer.length) {
                        if (index == 3 || index == 8) {
                            buffer.insert(index, ' ')
                            konggeNumberC++
                        }
                        index++
                    }

                    // The cursor only moves right, by the number of spaces added. When typing the
                    // 4th digit: 0 spaces before, 1 after, so the cursor moves from 4 to 5.
                    if (konggeNumberC > konggeNumberB) {
                        location += konggeNumberC - konggeNumberB
                    }

                    tempChar = CharArray(buffer.length)
                    buffer.getChars(0, buffer.length, tempChar, 0)
                    var str = buffer.toString()
                    // The cursor is clamped into the new text so that setSelection cannot go out
                    // of range.
                    if (location > str.length) {
                        location = str.length
                    } else if (location < 0) {
                        location = 0
                    }

                    editText.setText(str)
                    Selection.setSelection(editText.text, location)
                    isChanged = false
                }
            }

        })
    }


    /**
     * 检查密码：需同时包含数字、大写字母和小写字母，且长度不少于10位
     */
    fun checkPwd(str: String): Boolean {
        // Special characters are not required. The length is counted in UTF-16 chars.
        return hasNum(str) && hasUpLetter(str) && hasLowLetter(str)
                && str.length >= 10
    }

    fun hasNum(content: String?): Boolean {
        // Pattern.matches has to match the whole input, which is why ".*" wraps each class. "."
        // does not match line terminators, so multi-line input returns false.
        return Pattern.matches(".*[0-9]+.*\$", content)
    }

    fun hasUpLetter(content: String?): Boolean {
        return Pattern.matches(".*[A-Z]+.*", content)
    }

    fun hasLowLetter(content: String?): Boolean {
        return Pattern.matches(".*[a-z]+.*", content)
    }

    fun hasSpecialChar(content: String?): Boolean {
        return Pattern.matches(".*[`_~!@#\$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+.*",
                content)
    }

    /**
     * 解析二维码内容
     */
    fun parseQrCode(txt: String?): String? {
        // Text of exactly 20 characters is returned as-is, without being parsed as a URI.
        if (txt != null && txt.length == 20) return txt
        try {
            val uri = URI(txt)
            val path = uri.path
            // The host must be exactly "qr.example", and the path must hold more than the leading
            // "/".
            if (uri.host == "qr.example" && path.length > 1) {

                var code = uri.path.substring(1, uri.path.length)
                // The code is the path without its first "/". Only lengths 20, 15 and 13 are
                // accepted; any other length gives null.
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
