/*
 * Full-screen pager over the image strings in the "extra_data" extra, opened at "extra_index";
 * tapping a photo closes it. Each page loads through Glide. Strings beginning with "android" are
 * loaded as given, and anything else goes through refererUrl and is loaded as a bitmap.
 */
package com.syrazo.nestle.ui.common

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.tools.refererUrl
import com.luck.picture.lib.photoview.PhotoView
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.widget.view._ViewPager

class PhotoViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_photo_view)

        val imgs = intent?.getStringArrayListExtra("extra_data")
        // Falls back to 0 when there is no intent or no extra; it is applied only after the
        // adapter is attached below.
        val currentItem = intent?.getIntExtra("extra_index",0)?:0
        findViewById<_ViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<String>(R.layout.item_page_zoom_image,imgs){
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, t: String?) {

                // A null t makes this comparison false, so a null entry takes the refererUrl
                // branch.
                if (t?.startsWith("android") == true){
                    Glide.with(this@PhotoViewActivity)
                            .load(t)
                            .into(holder.getView(com.syrazo.wyeth.R.id.iv_image))
                }else {
                    Glide.with(this@PhotoViewActivity)
                            .asBitmap()
                            .load(t?.refererUrl())
                            .into(object : SimpleTarget<Bitmap?>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                                    holder.getView<PhotoView>(com.syrazo.wyeth.R.id.iv_image).setImageBitmap(resource)
                                }

                                // When the bitmap load fails, the same referer URL is tried once
                                // more as an ordinary load straight into the view.
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    val view: ImageView = holder.getView(com.syrazo.wyeth.R.id.iv_image)
                                    Glide.with(view).load(t?.refererUrl()).into(view)
                                }
                            })
                }
                // Set on every bind whichever branch loaded the image, so a tap on any page ends
                // the activity.
                holder.getView<PhotoView>(com.syrazo.wyeth.R.id.iv_image).setOnPhotoTapListener { _, _, _ ->
                    finish()
                }
            }

        }

        findViewById<_ViewPager>(R.id.viewPager).currentItem = currentItem

    }
}
