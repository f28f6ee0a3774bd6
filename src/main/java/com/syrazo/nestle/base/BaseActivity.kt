/*
 * Gives activities shared helpers: a short toast that skips null or empty text, an edge-to-edge
 * window with a transparent status bar, and photo picking. Picked paths come back through
 * onSelectPhotoForResult from OnSelectPhotoListener. The activity passes itself both as the
 * selector host and as the context used for cropping.
 */
package com.syrazo.nestle.base

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.luck.picture.lib.basic.PictureSelector

open class BaseActivity : AppCompatActivity(), View.OnClickListener, OnSelectPhotoListener {

    override fun onClick(v: View) {
    }

    fun showToast(message: String?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 沉浸式：内容延伸到状态栏下，状态栏透明
     */
    fun initFullScreen() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // ORing keeps flags already set on the decor view; LAYOUT_STABLE keeps the content insets
        // steady when the bars change.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 选择图片，结果回调 onSelectPhotoForResult
     */
    fun selectPhoto() {
        // Ratios of 0 make selectPhoto skip cropping, so the picked path comes back unchanged.
        PictureSelector.create(this).selectPhoto(this, 0f, 0f) { onSelectPhotoForResult(it) }
    }

    /**
     * 选择图片并按 ratioW:ratioH 裁剪，结果回调 onSelectPhotoForResult
     */
    fun selectCropPhoto(ratioW: Float = 1f, ratioH: Float = 1f) {
        PictureSelector.create(this).selectPhoto(this, ratioW, ratioH) { onSelectPhotoForResult(it) }
    }
}
