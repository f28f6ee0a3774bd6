/*
 * Shows a topic's rule page: the cover image with 8dp rounded corners, the activity's start and
 * end time, and a rule image, all taken from data once when the view is created.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.widget.view._ImageView
import com.selsaza.kotlin.dp

class TopicInfoRuleFragment : BaseFragment() {

    /**
     * Read only in initView; setting it after the view exists changes nothing on screen, and null
     * leaves the views as inflated.
     */
    var data: TopicInfoEntity? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic_rule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        data?.let {
            val iv_image = requireView().findViewById<View>(R.id.iv_image) as ImageView
            Glide.with(iv_image)
                    .load(it.frontCoverImage?.let { url -> refererUrl(url) })
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                    .into(iv_image)
            // The label reads "activity time:" followed by start and end joined by "~"; a null
            // value would print as null.
            requireView().findViewById<TextView>(R.id.tv_date).text = "活动时间：${it.startTime} ~ ${it.endTime}"
            val iv_rule = requireView().findViewById<View>(R.id.iv_rule) as _ImageView
            // Unlike the cover, the rule image is loaded without cropping or rounding.
            Glide.with(iv_rule)
                    .load(it.actRuleImage?.let { url -> refererUrl(url) })
                    .into(iv_rule)
        }
    }
}
