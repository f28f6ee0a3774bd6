/*
 * Shows a pull-to-refresh, paged list of customer comments for one item, each with avatar, name,
 * date, text, star rating and an optional grid of comment photos. initView must run before
 * initRequest, because the list listener is built with the adapter that initView assigns.
 * initRequest fixes the item id as a standing request parameter and triggers the first refresh;
 * each refreshed first page also updates the title with the total count. Tapping a photo opens
 * PhotoViewActivity at that photo's index within the comment's photo list.
 */
package com.syrazo.nestle.ui.goods

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsCommentListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.glide.CircleCropBorder
import kotlinx.android.synthetic.main.activity_comment_list.*

class GoodsCommentListActivity : BaseActivity() {
    private lateinit var id: String
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsCommentListEntity.Item>
    private lateinit var loadData: LoadData<GoodsCommentListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_list)
        // The !! throws if the caller starts this screen without the id extra.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    @SuppressLint("SetTextI18n")
    private fun initRequest() {
        loadData = LoadData(Api.GoodsCommentList, this)
        // adapter is a lateinit field read here, so it must already be set by initView.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<GoodsCommentListEntity>(smartRefreshLayout, loadData, adapter) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<GoodsCommentListEntity>) {
                super.onLoadComplete(api, request, result)
                // Only a refresh, not a later page load, rewrites the title, so the count reflects
                // the newest first page.
                if(request.isRefresh) {
                    tv_titleBar_title.text = "评论（${result.data.total}）"
                }
            }
        })

        // Set once as a standing parameter, so every refresh and following page is filtered by
        // this item id.
        loadData._setRequestParams("skuId" to id)
        // Nothing is requested before this call; the first load starts by triggering the refresh
        // layout.
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<GoodsCommentListEntity.Item>(R.layout.item_list_comment) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCommentListEntity.Item) {
                // A null memberImages yields a null model, which Glide answers with the fallback
                // circle image.
                Glide.with(holder.getView<ImageView>(R.id.iv_header))
                        .load(s.memberImages?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(0.5f), Color.parseColor("#D9D9D9"))).error(R.drawable.ic_default_circle_header).placeholder(R.drawable.ic_default_circle_header).fallback(R.drawable.ic_default_circle_header))
                        .into(holder.getView<ImageView>(R.id.iv_header))

                holder.getView<TextView>(R.id.tv_name).text =  s.memberName
                holder.getView<TextView>(R.id.tv_date).text =  s.createTime
                holder.getView<TextView>(R.id.tv_message).text =  s.reviewsContent?.trim()
                holder.getView<RatingBar>(R.id.ratingBar).rating = s.score

                // Views are recycled, so visibility is set on both branches to avoid a previous
                // comment's grid showing through.
                if(s.reviewsImages.isNullOrEmpty()) {
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                } else {
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    // The photos come as one comma-separated string, e.g. "a.jpg,b.jpg" gives two
                    // grid cells.
                    val images = s.reviewsImages?.split(",")
                    // A new inner adapter is attached on every bind, replacing whatever list the
                    // recycled grid held.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter  = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_image, images) {
                        override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: String?) {
                            Glide.with(holder2.getView<ImageView>(R.id.iv_image))
                                    .load(s2?.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg).fallback(R.drawable.round_gray_8_bg))
                                    .into(holder2.getView<ImageView>(R.id.iv_image))
                            holder2.getView<ImageView>(R.id.iv_image).setOnClickListener {
                                // The qualified this is needed because plain this here is the
                                // inner adapter; passing position2 with the whole list makes the
                                // viewer open at the tapped photo, e.g. index 1 for the second
                                // one.
                                Intents.internalStartActivity(this@GoodsCommentListActivity, PhotoViewActivity::class.java, arrayOf("extra_index" to position2, "extra_data" to images))
                            }
                        }
                    }
                }
            }
        }
        recyclerView.adapter = adapter
    }
}
