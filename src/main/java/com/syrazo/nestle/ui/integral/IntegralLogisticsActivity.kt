/*
 * Shows the logistics tracking of a points order, with one tab per parcel. On create, the activity
 * reads the order code and an optional tracking number from the intent and sends them through
 * LoadData. When the loading helper reports completion, it passes the returned parcel list to
 * initData. initData builds a pager adapter that creates or refills one LogisticsFragment per
 * parcel, and hides the tab strip when there is at most one page. Each fragment keeps its parcel,
 * and whichever of setData or onViewCreated runs second puts the company name, tracking number and
 * trace list on screen.
 */
package com.syrazo.nestle.ui.integral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.LogisticsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.setTextBold
import kotlinx.android.synthetic.main.activity_order_logistics.*

class IntegralLogisticsActivity : BaseActivity() {
    // Assigned in initRequest, which onCreate calls, so it is set before any listener or request
    // uses it.
    private lateinit var loadData: LoadData<List<LogisticsEntity>>
    private var trackingSn: String? = null
    lateinit var orderCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        // "extra_code" is required: the !! throws if the intent lacks it, so the screen cannot
        // open without an order code.
        orderCode = intent?.getStringExtra("extra_code")!!
        // May be null; it is still sent as the trackingSn request parameter.
        trackingSn = intent?.getStringExtra("extra_data")
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.IntegralLogistics, this)
        // Only __onComplete is overridden, so only a completed result reaches initData; other
        // loading states are left to LoadingHelper and layout_root.
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsEntity>>(layout_root, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsEntity>>) {
                initData(result.data)
            }
        })
        loadData._refreshData("orderCode" to orderCode, "trackingSn" to trackingSn)
    }

    fun initData(data: List<LogisticsEntity>) {
        // Creates one page per LogisticsEntity, so an empty list gives zero pages.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return data.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Titles count from 1: position 0 is titled 包裹1, and position 2 is titled 包裹3.
                return "包裹${position + 1}"
            }

            // The new fragment has no view yet, so setData only stores the entity, and
            // onViewCreated shows it later.
            override fun getItem(position: Int): Fragment {
                val fragment = LogisticsFragment()
                fragment.orderCode = orderCode
                fragment.setData(data[position])
                return fragment
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // A fragment restored by the fragment manager skips getItem, so its data is set here.
                val item = super.instantiateItem(container, position)
                (item as? LogisticsFragment)?.let {
                    it.orderCode = orderCode
                    it.setData(data[position])
                }
                return item
            }

        }
        tabLayout.setupWithViewPager(viewPager)
        // The adapter was assigned just above, so the !! does not fail. One parcel gives a count
        // of 1 and a hidden tab strip, while two parcels show it.
        if (viewPager.adapter?.count!! <= 1) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
    }

    /**
     * 物流详情
     */
    class LogisticsFragment : BaseFragment() {
        var orderCode: String? = null
        /**
         * Stays null until initView runs in onViewCreated, so setData calls made earlier only
         * store data.
         */
        private var adapter: _BaseRecyclerAdapter<LogisticsEntity.Trace>? = null
        /**
         * Parcel for this page, kept so onViewCreated can fill views that did not exist when
         * setData ran.
         */
        private var data: LogisticsEntity? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first: initRequest pushes the trace list into the adapter, which
            // is still null before initView.
            initView()
            initRequest()
        }

        /**
         * Makes no network call. It copies the stored parcel into the views, and it does nothing
         * if setData has not run yet.
         */
        private fun initRequest() {
            data?.let {
                requireView().findViewById<TextView>(R.id.tv_name)?.text = it.logisticsCompanyName
                requireView().findViewById<TextView>(R.id.tv_code)?.text = "快递单号：" + it.trackingSn
                adapter?._setItemToUpdate(it.traceList)
            }
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<LogisticsEntity.Trace>(R.layout.item_list_logistics) {
                override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, itemData: LogisticsEntity.Trace) {
                    // The row style depends on position. With a single trace, position 0 takes
                    // this first branch, so `line2` stays visible on that only row.
                    if (position == 0) {
                        // Each branch sets every styled property, because a recycled holder
                        // otherwise keeps the look of the row it showed before.
                        viewHolder.getView<View>(R.id.line).visibility = View.GONE
                        viewHolder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        (viewHolder.getView(R.id.iv_image) as ImageView).setImageResource(R.drawable.ic_logistics_1)
                        (viewHolder.getView(R.id.tv_message) as TextView).setTextColor(resources.getColor(R.color.font_black))
                        (viewHolder.getView(R.id.tv_message) as TextView).setTextBold(true)
                        (viewHolder.getView(R.id.tv_date) as TextView).setTextColor(resources.getColor(R.color.font_gray_dark))
                    } else if (position == itemCount - 1) {
                        // The last row reverses the first: `line` is shown, `line2` is hidden, and
                        // the text is gray and not bold.
                        viewHolder.getView<View>(R.id.line).visibility = View.VISIBLE
                        viewHolder.getView<View>(R.id.line2).visibility = View.GONE
                        (viewHolder.getView(R.id.iv_image) as ImageView).setImageResource(R.drawable.ic_logistics_3)
                        (viewHolder.getView(R.id.tv_message) as TextView).setTextColor(resources.getColor(R.color.font_gray))
                        (viewHolder.getView(R.id.tv_message) as TextView).setTextBold(false)
                        (viewHolder.getView(R.id.tv_date) as TextView).setTextColor(resources.getColor(R.color.font_gray))
                    } else {
                        // Middle rows show both lines and use ic_logistics_2.
                        viewHolder.getView<View>(R.id.line).visibility = View.VISIBLE
                        viewHolder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        (viewHolder.getView(R.id.iv_image) as ImageView).setImageResource(R.drawable.ic_logistics_2)
                        (viewHolder.getView(R.id.tv_message) as TextView).setTextColor(resources.getColor(R.color.font_gray))
                        (viewHolder.getView(R.id.tv_message) as TextView).setTextBold(false)
                        (viewHolder.getView(R.id.tv_date) as TextView).setTextColor(resources.getColor(R.color.font_gray))
                    }
                    (viewHolder.getView(R.id.tv_message) as TextView).text = itemData.content
                    (viewHolder.getView(R.id.tv_date) as TextView).text = itemData.time
                }

            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        /**
         * Works before or after the view exists. Passing null replaces the stored parcel but
         * leaves whatever is already on screen unchanged.
         */
        fun setData(data: LogisticsEntity?) {
            this.data = data
            // The view may not exist yet; onViewCreated fills it from the stored data
            data?.let {
                view?.findViewById<TextView>(R.id.tv_name)?.text = it.logisticsCompanyName
                view?.findViewById<TextView>(R.id.tv_code)?.text = "快递单号：" + it.trackingSn
                adapter?._setItemToUpdate(it.traceList)
            }
        }
    }
}
