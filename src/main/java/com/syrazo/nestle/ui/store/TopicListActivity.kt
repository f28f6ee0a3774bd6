/*
 * Shows topics in three tabs (ongoing, upcoming and ended), each a FragmentItem that loads a
 * refreshable list filtered by a status code. The pager adapter creates each page and sets its
 * status before it is attached. The page then builds its list adapter, wires LoadData to the
 * refresh layout through SimpleListRequestListener, and only on its first showing sets the status
 * parameter and starts a refresh. Tapping a row opens TopicInfoActivity with that topic's id.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TopicListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_topic.*
import kotlinx.android.synthetic.main.fragment_list_refresh.view.*

class TopicListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pager pages get their inputs from fields in getItem, so saved pages are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_topic)
        initView()
    }

    private fun initView() {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Tab order here must match the position-to-status mapping in getItem.
            val titles = arrayListOf("正在进行", "即将开始", "已结束")
            override fun getCount() = titles.size
            override fun getPageTitle(position: Int): CharSequence = titles[position]
            override fun getItem(position: Int): Fragment {
                return FragmentItem().apply {
                    // Positions map to status codes out of numeric order: index 1 (upcoming) sends
                    // "3" and index 2 (ended) sends "2", matching the codes noted on status. The
                    // else branch keeps the default null and is not reached while there are three
                    // titles.
                    status = when (position) {
                        0 -> "1"
                        1 -> "3"
                        2 -> "2"
                        else -> status
                    }
                }
            }
        }
        // The tab labels come from getPageTitle, so the tabs follow the titles list.
        tabLayout.setupWithViewPager(viewPager)
    }

    class FragmentItem : BaseFragment() {

        /**
         * Set by getItem before the fragment is attached; read only in onShowFragment as the
         * request parameter.
         */
        var status: String? = null // 1: 正在进行 2:已结束 3: 即将开始
        /**
         * Both lateinit fields are assigned in onViewCreated; reading either one earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var loadData: LoadData<TopicListEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<TopicListEntity.Item>
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest, because the listener built there takes
            // adapter.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.TopicList, this)
            // Hands the refresh layout, the loader and the adapter to one listener; view!! relies
            // on this running while the fragment's view exists, as it does from onViewCreated.
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.smartRefreshLayout, loadData, adapter))
        }

        override fun onShowFragment(isFirst: Boolean) {
            // The status parameter is set and a refresh started only on the first showing, so
            // returning to a tab starts no new load here.
            if (isFirst) {
                // Sends, for example, status "3" for the upcoming tab; a null status is passed as
                // is.
                loadData._setRequestParams(Pair("status", status))
                view!!.smartRefreshLayout.autoRefresh()
            }
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<TopicListEntity.Item>(R.layout.item_list_topic) {
                // Fills the row shown when the list has no items: the name view gets an icon above
                // its text and a no-topics message.
                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.ic_empty_topic,
                        0,
                        0
                    )
                    (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = "暂无专题活动"
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TopicListEntity.Item) {
                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).let {
                        Glide.with(it).load(s.frontCoverImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))).into(it)
                    }
                    (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = s.assistName
                    (holder.getView(com.syrazo.wyeth.R.id.tv_date) as TextView).text = "${s.startTime} - ${s.endTime}"

                    // Each bind replaces the row's click listener, so a recycled row opens the
                    // topic now bound to it, passing its id under "EXTRA-ID".
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@FragmentItem, TopicInfoActivity::class.java, arrayOf(Pair("EXTRA-ID", s.id)))
                    }
                }

                // Layout for the empty row that onBindEmptyViewHolder fills.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }
            view!!.recyclerView.adapter = adapter
        }
    }
}
