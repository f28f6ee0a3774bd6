/*
 * Extends _BaseDialog with a helper that places the window and sizes its width as a fraction of
 * the screen width, plus a toast that ignores null or empty text.
 */
package com.syrazo.nestle.base

import android.app.Activity
import android.view.WindowManager
import android.widget.Toast

import com.selsaza.core.app._BaseDialog

open class BaseDialog : _BaseDialog {

    constructor(activity: Activity) : super(activity)

    constructor(activity: Activity, styleRes: Int) : super(activity, styleRes)

    /**
     * 窗口位置，宽度为屏幕宽度的 widthRatio
     */
    fun setGravity(gravity: Int, widthRatio: Float) {
        val window = window ?: return
        window.setGravity(gravity)
        window.decorView.setPadding(0, 0, 0, 0)
        // Example: widthRatio 0.8 on a 1080-pixel-wide screen gives an 864-pixel-wide window.
        window.setLayout((context.resources.displayMetrics.widthPixels * widthRatio).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    fun showToast(message: String?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
