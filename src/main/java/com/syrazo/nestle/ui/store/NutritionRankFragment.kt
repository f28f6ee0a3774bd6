/*
 * Shows a learning-time ranking in two tabs: tv_1 shows rankingInCountry and tv_2 shows
 * rankingInServiceProvider, and both come from one StudyRankEntity response. initView selects tv_1
 * and builds the adapter, and initRequest attaches a LoadingHelper over layout_context, but the
 * request is sent only on the first onShowFragment. The response is cached in data, and whichever
 * tab is selected at completion decides the list put into the adapter. Later tab clicks reuse the
 * cached data without a new request, and after each list change tv_empty is shown only when the
 * adapter has zero items.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.StudyRankEntity
import com.syrazo.nestle.entity.StudyRankEntity.Ranking
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.widget.HorizontalRecyclerView
import com.syrazo.nestle.widget.SwipeHorizontalScrollView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.dp

class NutritionRankFragment : BaseFragment() {
    /**
     * Last loaded response; it stays null until the first request completes, so an earlier tab
     * click hands the adapter a null list.
     */
    internal var data: StudyRankEntity? = null
    internal lateinit var adapter: _BaseRecyclerAdapter<Ranking>

    /**
     * Assigned in initRequest; onShowFragment reads it, so it relies on onViewCreated having
     * already run.
     */
    private lateinit var loadData: LoadData<StudyRankEntity>


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_nutrition_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.StudyRank, this)
        loadData._setOnLoadingListener(object :
            LoadingHelper<StudyRankEntity>(requireView().findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StudyRankEntity>) {
                this@NutritionRankFragment.data = result.data

                // The tab is read at completion time, so a tab switched while loading still gets
                // its own list.
                if (requireView().findViewById<_TextView>(R.id.tv_2).isSelected) {
                    adapter._setItemToUpdate(result.data.rankingInServiceProvider)
                } else {
                    adapter._setItemToUpdate(result.data.rankingInCountry)
                }
                // Counts after the update, so an empty or null list shows the tv_empty hint.
                if (adapter.itemCount == 0) {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                }
            }
        })

    }

    private fun initView() {
        requireView().findViewById<_TextView>(R.id.tv_1).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_2).setOnClickListener(this)

        // Country ranking is the default tab, matching the else branch used on completion.
        requireView().findViewById<_TextView>(R.id.tv_1).isSelected = true
        adapter = object : _BaseRecyclerAdapter<Ranking>(R.layout.item_list_nutrition_rank) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, model: Ranking) {
                // The first three places show a medal icon instead of a number
                when (position) {
                    // Every branch sets both tv_index and iv_index visibility because holders are
                    // recycled: a holder moving from row 0 to row 4 would otherwise keep its
                    // medal.
                    0 -> {
                        (viewHolder.getView(R.id.tv_index) as TextView).visibility = View.GONE
                        (viewHolder.getView(R.id.iv_index) as ImageView).visibility = View.VISIBLE
                        (viewHolder.getView(R.id.iv_index) as ImageView).setImageResource(R.drawable.ic_rank_1)
                    }
                    1 -> {
                        (viewHolder.getView(R.id.tv_index) as TextView).visibility = View.GONE
                        (viewHolder.getView(R.id.iv_index) as ImageView).visibility = View.VISIBLE
                        (viewHolder.getView(R.id.iv_index) as ImageView).setImageResource(R.drawable.ic_rank_2)
                    }
                    2 -> {
                        (viewHolder.getView(R.id.tv_index) as TextView).visibility = View.GONE
                        (viewHolder.getView(R.id.iv_index) as ImageView).visibility = View.VISIBLE
                        (viewHolder.getView(R.id.iv_index) as ImageView).setImageResource(R.drawable.ic_rank_3)
                    }
                    else -> {
                        (viewHolder.getView(R.id.tv_index) as TextView).visibility = View.VISIBLE
                        (viewHolder.getView(R.id.tv_index) as TextView).text =
                            (position + 1).toString()
                        (viewHolder.getView(R.id.iv_index) as ImageView).visibility = View.GONE
                    }
                }
                (viewHolder.getView(com.syrazo.wyeth.R.id.tv_account) as TextView).text = model.accountName
                (viewHolder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = model.shopName
                (viewHolder.getView(com.syrazo.wyeth.R.id.tv_date) as TextView).text = "" + model.learnTimeTotal + "min"

                // Only the first and last rows get 5dp of extra space, and a one-item list gets
                // both. Every other row is reset to 0 so recycled holders drop old spacing.
                var topMargin = 0
                var bottomMargin = 0
                if (position == 0) {
                    topMargin = dp(5)
                }
                if (position == itemCount - 1) {
                    bottomMargin = dp(5)
                }
                // The margins go on the index column and the same values go as vertical padding on
                // the row's swipeHorizontalView, so both parts of the row get equal extra space.
                var params = (viewHolder.getView(R.id.layout_index) as FrameLayout).layoutParams
                // The cast requires layout_index's parent to be a LinearLayout; any other parent
                // throws ClassCastException.
                params = params as LinearLayout.LayoutParams
                params.topMargin = topMargin
                params.bottomMargin = bottomMargin
                (viewHolder.getView(R.id.layout_index) as FrameLayout).layoutParams = params

                (viewHolder.getView(com.syrazo.wyeth.R.id.swipeHorizontalView) as SwipeHorizontalScrollView).setPadding(
                    0,
                    topMargin,
                    0,
                    bottomMargin
                )
            }
        }
        requireView().findViewById<HorizontalRecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<HorizontalRecyclerView>(R.id.recyclerView)
            .bindHeadScrollView(requireView().findViewById<SwipeHorizontalScrollView>(R.id.swipeHorizontalView))
    }

    override fun onShowFragment(isFirst: Boolean) {
        // Only the first show sends the request; later shows keep the cached list.
        if (isFirst) {
            loadData._refreshData()
        }
    }

    /**
     * Keeps exactly one tab selected, which is the flag __onComplete reads, and swaps the list
     * from cached data without a network call.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_1 -> {
                requireView().findViewById<_TextView>(R.id.tv_1).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_2).isSelected = false

                // If no response has arrived yet, data is null and a null list is passed.
                adapter._setItemToUpdate(data?.rankingInCountry)

                if (adapter.itemCount == 0) {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                }
            }
            com.syrazo.wyeth.R.id.tv_2 -> {
                requireView().findViewById<_TextView>(R.id.tv_1).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_2).isSelected = true
                // Same handling as the other tab, reading the service-provider list from the cache
                // instead.
                adapter._setItemToUpdate(data?.rankingInServiceProvider)
                if (adapter.itemCount == 0) {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                }
            }
        }
    }
}
