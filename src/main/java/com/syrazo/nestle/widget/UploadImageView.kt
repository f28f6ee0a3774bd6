/*
 * Image-upload slot whose stored URL decides what each tap does. With no URL, taps on the text or
 * on the frame go to the caller's click listener. Once loadUrlImage shows an image, a frame tap
 * opens a photo viewer and a text tap clears the image. Loading and clearing both notify the
 * change listener.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.selsaza.kotlin.Intents

class UploadImageView : FrameLayout {

    /**
     * Text tap: while empty it forwards to the caller. Otherwise it clears the URL, hides the
     * image and resets the label, leaving the slot empty again.
     */
    private val tvClickListener = View.OnClickListener {
        if (imageUrl == null) {
            listener?.onClick(this)
        } else {
            imageUrl = null
            ivImage.visibility = View.GONE
            tvText.text = "请上传"
            onChangeListener?.onChange()
        }
    }

    private val ivClickListener = View.OnClickListener {
        if (imageUrl == null) {
            listener?.onClick(this)
        } else {
            // Opens the viewer with a one-element list holding the current URL.
            Intents.internalStartActivity(context, PhotoViewActivity::class.java, "extra_data" to mutableListOf(imageUrl))
        }
    }

    /**
     * Caller's listener, stored by the overridden setOnClickListener. It is invoked with this view
     * only while no image is loaded.
     */
    private var listener: OnClickListener? = null
    var imageUrl: String? = null
        private set
    private var onChangeListener: OnChangeListener? = null

    private lateinit var ivImage: ImageView
    private lateinit var tvText: TextView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_upload_image, this, false)
        addView(rootView)
        ivImage = rootView.findViewById(R.id.iv_upload_image)
        tvText = rootView.findViewById(R.id.tv_upload_text)
        tvText.setOnClickListener(tvClickListener)
        // Calls the superclass directly because the override below only stores the caller's
        // listener. Going through the override would drop the internal routing on the frame.
        super.setOnClickListener(ivClickListener)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    fun loadUrlImage(imageUrl: String?) {
        // Null or empty input is ignored, so a loaded image can only be removed through the text
        // tap.
        if (imageUrl.isNullOrEmpty())
            return
        this.imageUrl = imageUrl
        Glide.with(ivImage).load(imageUrl?.refererUrl()).into(ivImage)
        ivImage.visibility = View.VISIBLE
        tvText.text = "删除"
        onChangeListener?.onChange()
    }

    fun setDataChangeListener(listener: OnChangeListener) {
        this.onChangeListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.tvText.isEnabled = enabled
        if (enabled) {
            tvText.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the text's layout space, so disabling the slot does not shift the
            // surrounding layout.
            tvText.visibility = INVISIBLE
        }
    }

    interface OnChangeListener {
        fun onChange()
    }
}
