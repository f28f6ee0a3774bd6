/*
 * Shows the support details for one topic passed in through the intent: a rounded cover image and,
 * when the user has signed up, the supporter count plus a grid of member entries. onCreate reads
 * the extra once into data, then initView picks which views to show from status, signUpFlag and
 * memberList; nothing is reloaded afterwards.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_topic_likes.*

class TopicLikesActivity : BaseActivity() {
    // Set once in onCreate and only read by initView.
    var data: TopicInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_likes)
        // The safe cast gives null for a missing extra or one of another type, and initView then
        // sets nothing, so every view keeps its layout default.
        data = intent?.getSerializableExtra("extra_data") as? TopicInfoEntity
        initView()
    }

    private fun initView() {
        data?.apply {
            // 图片
            iv_image.let {
                // The cover is center-cropped first and then rounded by 8 dp, so the rounding
                // applies to the cropped bitmap; a null cover URL is still handed to Glide.
                Glide.with(it).load(frontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))).into(it)
            }
            // Statuses "1" and "2" are handled the same way; "3" hides the info block, and any
            // other value changes nothing, leaving layout defaults.
            when (status) {
                "1" -> {
                    // 正在进行
                    if (signUpFlag == "1") {
                        // Only a signUpFlag of exactly "1" shows the info block; for example "0"
                        // or null goes to the else branch and hides it.
                        layout_info.visibility = View.VISIBLE
                        // 检查List是否为空
                        if (memberList.isNullOrEmpty()) {
                            // A null list counts as empty, so only the empty hint shows and both
                            // the total and the grid are hidden.
                            tv_empty.visibility = View.VISIBLE
                            tv_total.visibility = View.GONE
                            recyclerView.visibility = View.GONE
                        } else {
                            // 不为空
                            tv_empty.visibility = View.GONE
                            tv_total.visibility = View.VISIBLE
                            recyclerView.visibility = View.VISIBLE
                            // The total comes from boostNum, not from the size of memberList, so
                            // the number shown can differ from the number of grid cells.
                            tv_total.text="累计${boostNum}人为您助力："
                            // Each grid cell shows one memberList string unchanged, in list order.
                            recyclerView.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_topic_phone, memberList) {
                                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                                    (holder.getView(com.syrazo.wyeth.R.id.tv_phone) as TextView).text = item
                                }
                            }
                        }
                    } else {
                        // 没有报名
                        layout_info.visibility = View.GONE
                    }
                }
                // 已结束
                "2" -> {
                    // 结束
                    if (signUpFlag == "1") {
                        layout_info.visibility = View.VISIBLE
                        // 检查List是否为空
                        if (memberList.isNullOrEmpty()) {
                            tv_empty.visibility = View.VISIBLE
                            tv_total.visibility = View.GONE
                            recyclerView.visibility = View.GONE
                        } else {
                            // 不为空
                            tv_empty.visibility = View.GONE
                            tv_total.visibility = View.VISIBLE
                            recyclerView.visibility = View.VISIBLE
                            tv_total.text="累计${boostNum}人为您助力："
                            recyclerView.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_topic_phone, memberList) {
                                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                                    (holder.getView(com.syrazo.wyeth.R.id.tv_phone) as TextView).text = item
                                }
                            }
                        }
                    } else {
                        // An ended topic the user never signed up for shows no info block.
                        layout_info.visibility = View.GONE
                    }
                }
                "3" -> {
                    // 未开始
                    layout_info.visibility = View.GONE

                }
                else -> {}
            }
        }
    }
}
