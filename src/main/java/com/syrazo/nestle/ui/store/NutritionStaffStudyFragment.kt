/*
 * Shows a store's per-staff study records as a list. The view is inflated, then initView builds
 * the adapter and attaches it to the RecyclerView, and only after that does initRequest create the
 * loader. The loader's completion callback pushes each received list into that adapter, so the
 * adapter must exist before any response arrives. Nothing is requested when the view is created:
 * the first load starts only when onShowFragment is called with isFirst set to true.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.StudyStaffEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class NutritionStaffStudyFragment : BaseFragment() {
    /**
     * Assigned in initView and then filled by the loader's completion callback, so it must be set
     * before any request completes.
     */
    lateinit var adapter: _BaseRecyclerAdapter<StudyStaffEntity>
    /**
     * Created in initRequest and used by onShowFragment, so onShowFragment needs onViewCreated to
     * have run first.
     */
    private lateinit var loadData: LoadData<List<StudyStaffEntity>>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nutrition_staff, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first because the completion callback set up in initRequest writes into
        // adapter.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.StudyStaff, this)
        // The loader is handed the same RecyclerView that shows the list, together with the loader
        // itself.
        loadData._setOnLoadingListener(object : LoadingHelper<List<StudyStaffEntity>>(requireView().findViewById(R.id.recyclerView), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<StudyStaffEntity>>) {
                // Each completed load replaces what the adapter shows with the returned list.
                adapter._setItemToUpdate(result.getData())
            }
        })
    }

    override fun onShowFragment(isFirst: Boolean) {
        // Only the first show triggers a load. Later shows keep whatever list was loaded before.
        if (isFirst) {
            loadData._refreshData()
        }
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<StudyStaffEntity>(R.layout.item_list_nutrition_staff) {
            // These two overrides give the layout and the fixed text used for the empty-list case.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_height_120
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                (holder.getView<TextView>(R.id.tv_name)).setText("暂无店员学习记录")
            }

            // Position 0 clears the background to transparent and position 1 gets the fixed tint.
            // A null time shows as "0min", and a time of "35" shows as "35min". The rank and count
            // fields are set as they arrive.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: StudyStaffEntity) {
                // Alternate row background colours
                if (position % 2 == 0) {
                    holder.getView<View>(R.id.layout_1).setBackgroundColor(0)
                } else {
                    holder.getView<View>(R.id.layout_1).setBackgroundColor(Color.parseColor("#F9FBFC"))
                }
                (holder.getView<TextView>(R.id.tv_name)).setText(item.accountName)
                (holder.getView<TextView>(R.id.tv_allRank)).setText(item.rankingInCountry)
                (holder.getView<TextView>(R.id.tv_rank)).setText(item.rankingInServiceProvider)
                (holder.getView<TextView>(R.id.tv_total)).setText((item.learnTimeTotal ?: "0") + "min")
                (holder.getView<TextView>(R.id.tv_month)).setText((item.learnTimeThisMonth ?: "0") + "min")
                (holder.getView<TextView>(R.id.tv_totalCount)).setText(item.courseCompleteTotal)
                (holder.getView<TextView>(R.id.tv_completeCount)).setText(item.courseCompleteThisMonth)
                (holder.getView<TextView>(R.id.tv_unCompleteCount)).setText(item.courseNotComplete)
            }
        }
        (requireView().findViewById<RecyclerView>(R.id.recyclerView)).setAdapter(adapter)
    }
}
