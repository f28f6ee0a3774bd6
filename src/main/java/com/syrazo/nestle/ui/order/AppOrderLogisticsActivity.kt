/*
 * Loads the logistics records for one order and shows each returned parcel as a page of a
 * ViewPager with tabs. onCreate reads the order code, mode and tracking number from the intent
 * extras. initRequest sends them through LoadData, and the completion callback hands the list to
 * initData, which builds the pager adapter. Each page is a LogisticsFragment that gets the order
 * code and its LogisticsEntity from the adapter. setData may arrive before or after the fragment's
 * view exists, so both setData and the fragment's initRequest write the same fields and trace
 * list.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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

class AppOrderLogisticsActivity : BaseActivity() {
    // Assigned in initRequest before the listener is built, because the LoadingHelper constructor
    // also takes this instance.
    private lateinit var loadData: LoadData<List<LogisticsEntity>>
    // Public so the pager adapter can copy it into every fragment; it is set in onCreate before
    // any request is sent.
    lateinit var orderCode: String
    private var orderCodeType: String? = null
    private var trackingSn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        // The "extra_code" extra is required: if it is absent, the !! throws and the screen does
        // not open.
        orderCode = intent?.getStringExtra("extra_code")!!
        // "extra_mode" and "extra_data" are optional and stay null when absent.
        orderCodeType = intent?.getStringExtra("extra_mode")
        trackingSn = intent?.getStringExtra("extra_data")
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.LogisticsList, this)
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsEntity>>(layout_root as LinearLayout, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsEntity>>) {
                val data = result.data
                // The list from the LogisticsList response; initData rebuilds the whole pager from
                // it.
                initData(data as List<LogisticsEntity>)
            }
        })
        // Sends the three values as named parameters; orderCodeType and trackingSn are passed even
        // when they are null.
        loadData._refreshData("orderCode" to orderCode, "orderCodeType" to orderCodeType, "trackingSn" to trackingSn)
    }

    fun initData(data: List<LogisticsEntity>) {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // One page per LogisticsEntity; an empty list gives zero pages, and the tabs are then
            // hidden below.
            override fun getCount() = data.size

            // Example: position 1 creates a fragment bound to data[1], whose tab reads 包裹2 from
            // getPageTitle.
            override fun getItem(position: Int): Fragment = LogisticsFragment().apply {
                orderCode = this@AppOrderLogisticsActivity.orderCode
                setData(data[position])
            }

            // Restored fragments are reused without getItem, so the parcel is also passed here.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also {
                    (it as? LogisticsFragment)?.apply {
                        orderCode = this@AppOrderLogisticsActivity.orderCode
                        setData(data[position])
                    }
                }

            override fun getPageTitle(position: Int) = "包裹${position + 1}"
        }
        // Tabs take their labels from getPageTitle, so this call must come after the adapter is
        // assigned.
        tabLayout.setupWithViewPager(viewPager)
        // Tabs are only shown when there is more than one parcel
        if (viewPager.adapter!!.count <= 1) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
    }

    // Shows one parcel: the carrier name and tracking number at the top, and its traceList in a
    // RecyclerView.
    class LogisticsFragment : BaseFragment() {
        /**
         * Null until initView runs in onViewCreated, so a setData call before that skips the list
         * update.
         */
        private var adapter: _BaseRecyclerAdapter<LogisticsEntity.Trace>? = null
        private var data: LogisticsEntity? = null
        var orderCode: String? = null
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first so that the adapter exists when initRequest fills it.
            initView()
            initRequest()
        }

        private fun initRequest() {
            // Returns when setData has not supplied a parcel yet; setData then fills the view
            // later.
            val data = data ?: return
            requireView().findViewById<TextView?>(R.id.tv_name)?.text = data.logisticsCompanyName
            requireView().findViewById<TextView?>(R.id.tv_code)?.text = "快递单号：${data.trackingSn}"
            adapter?._setItemToUpdate(data.traceList)
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<LogisticsEntity.Trace>(R.layout.item_list_logistics) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: LogisticsEntity.Trace) {
                    // With three traces, position 0 gets the bold first style, 1 the middle style
                    // and 2 the last style. A single trace matches 0 first and gets the first
                    // style. Every branch sets the same views, so a recycled holder carries no
                    // style over from its previous position.
                    when (position) {
                        0 -> {
                            // The top entry hides "line" and the bottom entry hides "line2";
                            // middle entries show both.
                            holder.getView<View>(R.id.line).visibility = View.GONE
                            holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_1)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_black))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(true)
                            holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray_dark))
                        }
                        itemCount - 1 -> {
                            holder.getView<View>(R.id.line).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line2).visibility = View.GONE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_3)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                            holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                        }
                        else -> {
                            holder.getView<View>(R.id.line).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_2)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                            holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                        }
                    }
                    holder.getView<TextView>(R.id.tv_message).text = s.content
                    holder.getView<TextView>(R.id.tv_date).text = s.time
                }
            }
            // requireView is valid here because initView is only called from onViewCreated.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        fun setData(data: LogisticsEntity?) {
            // Stored even when null. A null value makes a later initRequest skip rendering, while
            // views that were already filled keep their old text.
            this.data = data
            if (data != null) {
                // The view may not exist yet; initRequest shows the data once it is created
                view?.findViewById<TextView?>(R.id.tv_name)?.text = data.logisticsCompanyName
                view?.findViewById<TextView?>(R.id.tv_code)?.text = "快递单号：${data.trackingSn}"
                adapter?._setItemToUpdate(data.traceList)
            }
        }

    }
}
