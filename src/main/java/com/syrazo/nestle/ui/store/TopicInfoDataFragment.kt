/*
 * Shows one topic activity's results for the store: a cover image, the store's view, like and rank
 * figures, and a ranked list of shops, or a status message in place of those sections.
 * onViewCreated builds the rank adapter, wires three loaders, then renders whatever is already in
 * data. The rank loader fills the list, and each rank refresh after the first also reloads the
 * topic through loadData; that result replaces data and re-runs the rendering. Tapping a row's
 * info control fetches that row's store details and opens a preview screen with them.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.entity.TopicRankEntity
import com.syrazo.nestle.entity.TopicStoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

class TopicInfoDataFragment : BaseFragment() {

    /**
     * Rank list loader; its completions feed the list, and its later refreshes also trigger topic
     * reloads.
     */
    private lateinit var rankData: LoadData<TopicRankEntity>
    /**
     * Per-row store details, requested only when a rank row's info control is tapped.
     */
    private lateinit var storeInfoData: LoadData<TopicStoreInfoEntity>

    /**
     * Topic detail loader, requested only from the rank listener on refreshes after the first,
     * never at start-up.
     */
    lateinit var loadData: LoadData<TopicInfoEntity>
    /**
     * Read once the view exists; if still null then, initData draws nothing and the first rank
     * request sends a null assistId.
     */
    var data: TopicInfoEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initRequest because the rank listener is built with the
        // lateinit adapter that initView assigns; reversing them would throw on the uninitialized
        // property.
        initView()
        initRequest()
        initData()
    }

    private fun initRequest() {
        storeInfoData = LoadData(Api.TopicStoreInfo, this)
        storeInfoData._setOnLoadingListener(object : SimpleProgressRequestListener<TopicStoreInfoEntity>(this) {

            // Runs after a row tap's store request completes, handing the fetched details to the
            // preview screen.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TopicStoreInfoEntity>) {
                Intents.internalStartActivity(this@TopicInfoDataFragment, TopicPreImageActivity::class.java, "extra_data" to result.data)
            }
        })

        loadData = LoadData(Api.TopicInfo, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<TopicInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<TopicInfoEntity>) {
                // Replaces the shown topic so the header sections are redrawn from the new values.
                data = result.data
                initData()
            }
        })

        rankData = LoadData(Api.TopicRank, this)
        // The superclass call runs first so the base list handling finishes before the extra topic
        // reload step below.
        rankData._setOnLoadingListener(object : SimpleListRequestListener<TopicRankEntity>(requireView().findViewById(R.id.smartRefreshLayout), rankData, adapter) {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<TopicRankEntity>) {
                super.onLoadComplete(api, request, result)
                if (request.isRefresh) {
                    // The first refresh is the one started at the end of initRequest, so it only
                    // clears the flag because the topic was already drawn from data; any later
                    // refresh also reloads the topic so its figures match the new list.
                    if (isFirst) {
                        isFirst = false
                    } else {
                        // Uses the current data's assistId, which is null if data is null.
                        loadData._refreshData("assistId" to this@TopicInfoDataFragment.data?.assistId)
                    }
                }
            }
        })
        // First rank load; its completion is the one skipped by the isFirst check.
        rankData._refreshData("assistId" to data?.assistId)
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_info).setOnClickListener(this)
        // Rows are recycled, so each bind sets both index views' visibility explicitly instead of
        // relying on the previous state.
        adapter = object : _BaseRecyclerAdapter<TopicRankEntity.Item>(R.layout.item_list_topic_rank) {

            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: TopicRankEntity.Item) {

                // Positions are zero-based: 0 to 2 show medal images, any other shows its
                // one-based rank as text, e.g. position 3 displays "4".
                when (p1) {
                    0 -> {
                        (holder.getView(R.id.tv_index) as TextView).visibility = View.GONE
                        (holder.getView(R.id.iv_index) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.iv_index) as ImageView).setImageResource(R.drawable.ic_rank_1)
                    }
                    1 -> {
                        (holder.getView(R.id.tv_index) as TextView).visibility = View.GONE
                        (holder.getView(R.id.iv_index) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.iv_index) as ImageView).setImageResource(R.drawable.ic_rank_2)
                    }
                    2 -> {
                        (holder.getView(R.id.tv_index) as TextView).visibility = View.GONE
                        (holder.getView(R.id.iv_index) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.iv_index) as ImageView).setImageResource(R.drawable.ic_rank_3)
                    }
                    else -> {
                        (holder.getView(R.id.tv_index) as TextView).visibility = View.VISIBLE
                        (holder.getView(R.id.tv_index) as TextView).text = (p1 + 1).toString()
                        (holder.getView(R.id.iv_index) as ImageView).visibility = View.GONE
                    }
                }

                // Highlights the row whose shopId matches the store held by UserInfoManager; every
                // other row gets white, which also resets a recycled highlighted row.
                if (s.shopId == UserInfoManager.store?.id) {
                    holder.getView<View>(R.id.layout_lines).setBackgroundResource(R.drawable.round_blue_light_7_bg)
                } else {
                    holder.getView<View>(R.id.layout_lines).setBackgroundResource(R.color.white)
                }

                (holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name)).text = s.shopName
                (holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_likes)).text = s.likes
                // Fetches this row's store details by its id; the storeInfoData listener then
                // opens the preview screen.
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_info).setOnClickListener {
                    storeInfoData._refreshData("id" to s.id)
                }
            }
        }
        // No items are set here; the adapter is passed to the rank listener in initRequest.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewRank).adapter = adapter
    }

    /**
     * Called at start-up and after each topic reload; does nothing while data is null, and a
     * status other than "1", "2" or "3" only loads the cover.
     */
    private fun initData() {
        data?.let {
            val iv_image = requireView().findViewById<View>(R.id.iv_image) as ImageView
            // The cover is center-cropped and then given 8dp rounded corners; a null cover URL
            // passes null to Glide.
            Glide.with(iv_image)
                    .load(it.frontCoverImage?.let { url -> refererUrl(url) })
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                    .into(iv_image)
            // Statuses "1" and "2" show the figures and rank list only when signUpFlag is "1";
            // otherwise they, like "3", hide both sections and show a message, which for "1" asks
            // the user to upload display photos to unlock the activity, for "3" says it has not
            // started, and for "2" says it has ended.
            when (it.status) {
                "1" -> {
                    if (it.signUpFlag == "1") {
                        requireView().findViewById<LinearLayout>(R.id.layout_data).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layout_rank).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.layout_empty).visibility = View.GONE

                        requireView().findViewById<TextView>(R.id.tv_count).text = it.views
                        requireView().findViewById<TextView>(R.id.tv_likes).text = it.likes
                        requireView().findViewById<TextView>(R.id.tv_rank).text = it.ranking
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.layout_data).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.layout_rank).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.layout_empty).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.layout_empty).text = "暂未解锁活动，\n快去上传陈列照片解锁活动吧~"
                    }
                }
                "3" -> {
                    requireView().findViewById<LinearLayout>(R.id.layout_data).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_rank).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.layout_empty).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.layout_empty).text = "活动未开始，敬请期待~"
                }
                "2" -> {
                    if (it.signUpFlag == "1") {
                        requireView().findViewById<LinearLayout>(R.id.layout_data).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layout_rank).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.layout_empty).visibility = View.GONE

                        requireView().findViewById<TextView>(R.id.tv_count).text = it.views
                        requireView().findViewById<TextView>(R.id.tv_likes).text = it.likes
                        requireView().findViewById<TextView>(R.id.tv_rank).text = it.ranking
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.layout_data).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.layout_rank).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.layout_empty).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.layout_empty).text = "活动已结束，请期待下次活动!"
                    }
                }
            }
        }
    }

    /**
     * Checked in the rank listener so the topic reload is skipped on the first rank refresh.
     */
    var isFirst = true
    /**
     * Assigned in initView and read in initRequest, which fixes the order of those calls.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<TopicRankEntity.Item>
    /**
     * Opens the likes screen with the current topic, which may be null, when the clicked view's id
     * is tv_info.
     */
    override fun onClick(v: View) {
        if (v.id == com.syrazo.wyeth.R.id.tv_info) {
            Intents.internalStartActivity(this, TopicLikesActivity::class.java, "extra_data" to data)
        }
    }
}
