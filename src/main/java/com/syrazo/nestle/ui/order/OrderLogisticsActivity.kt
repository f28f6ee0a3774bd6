/*
 * Shows shipment tracking for an order that may be split across several parcels. The activity
 * reads an order code, a list of tracking numbers and a mode from its intent, then builds one
 * pager page per tracking number with a tab strip above. Each page is a LogisticsFragment that
 * receives its three inputs through plain fields before it is attached. It builds its trace list
 * adapter in onViewCreated and only then starts the request, so the completion handler has an
 * adapter to fill. The response fills the carrier name, the tracking number line and the timeline
 * rows.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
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

class OrderLogisticsActivity : BaseActivity() {

    // One tracking number per parcel: its size sets the page count, and entry N belongs to page N.
    private var codes: List<String>? = null
    private lateinit var orderCode: String
    private var orderCodeType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Pager pages get their inputs from fields in getItem, so saved pages are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_order_logistics)

        // The extras must be read before initView, because getItem copies these fields into each
        // new page.
        orderCode = getIntent()?.getStringExtra("extra_code")!!
        codes = getIntent()?.getStringArrayListExtra("extra_data")
        orderCodeType = getIntent()?.getStringExtra("extra_mode")

        initView()
    }


    private fun initView(){
        viewPager.adapter = object :FragmentPagerAdapter(getSupportFragmentManager()){

            override fun getCount(): Int {
                return codes!!.size
            }

            // Page inputs are set on the new instance as fields, so position 1 queries the second
            // tracking number with the same order code and mode as every other page.
            override fun getItem(position: Int): Fragment {
                return LogisticsFragment().also { fragment ->
                    fragment.orderCode = orderCode
                    fragment.trackingSn = codes!![position]
                    fragment.orderCodeType = orderCodeType
                }
            }

            override fun getPageTitle(position: Int): CharSequence {
                // Titles count from one, so position 0 gets the label with 1 and position 2 the
                // label with 3.
                return "包裹${position+1}"
            }
        }
        // setupWithViewPager builds one tab per page, taking each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        // With one parcel or none the tab strip adds nothing and is hidden; two or more parcels
        // show it.
        if(viewPager.adapter!!.count <= 1){
            tabLayout.visibility = View.GONE
        }else{
            tabLayout.visibility = View.VISIBLE
        }
    }


    class LogisticsFragment: BaseFragment(){



        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_order_logistices,container,false)
        }




        /**
         * These three fields are set by the activity in getItem before the fragment is added, and
         * are sent unchanged as request parameters.
         */
        var orderCodeType: String? = null
        var orderCode: String? = null
        var trackingSn: String? = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest: the completion handler writes into adapter
            // through a safe call, which would skip the rows if adapter were still null.
            initView()
            initRequest()
        }


        private lateinit var loadData: LoadData<LogisticsEntity>
        private fun initRequest() {
            // The loading helper is given the page's scroll container and the loader itself; only
            // completion is overridden here, and it fills the header texts and the list.
            loadData = LoadData<LogisticsEntity>(Api.Logistics,this@LogisticsFragment).also {load->
                load._setOnLoadingListener(object: LoadingHelper<LogisticsEntity>(view!!.findViewById<NestedScrollView>(R.id.layout_context),load){

                    override fun __onComplete(request: HttpRequest, result: IHttpResult<LogisticsEntity>) {
                        val data = result.data

                        this@LogisticsFragment.getView()!!.findViewById<TextView>(R.id.tv_name)?.setText(data.logisticsCompanyName)
                        this@LogisticsFragment.getView()!!.findViewById<TextView>(R.id.tv_code)?.setText("快递单号："+data.trackingSn)
                        // Replaces the list rows with the trace entries in the order the response
                        // gives them.
                        adapter?._setItemToUpdate(data.traceList)
                    }

                })
            }

            loadData._refreshData(
                Pair("orderCodeType",orderCodeType),
                Pair("orderCode",orderCode),
                Pair("trackingSn",trackingSn)
            )


        }

        /**
         * Created in initView and read later from the request callback.
         */
        var adapter: _BaseRecyclerAdapter<LogisticsEntity.Trace>? = null
        private fun initView() {


             adapter = object: _BaseRecyclerAdapter<LogisticsEntity.Trace>(R.layout.item_list_logistics){
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_height_120
                }

                // Row styling depends on position: the first row hides the upper line and uses the
                // first icon with dark bold text, the last row hides the lower line and uses the
                // third icon, and the others show both lines. For three traces, rows 0, 1 and 2
                // get icons 1, 2 and 3.
                override fun bindViewHolder(holder: _ViewHolder, position: Int, trace: LogisticsEntity.Trace) {

                    if(position == 0){
                        holder.getView<View>(R.id.line).visibility = View.GONE
                        holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_1)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(getResources().getColor(R.color.font_black))
                        (holder.getView<View>(R.id.tv_message)as TextView).setTextBold(true)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(getResources().getColor(R.color.font_gray_dark))
                    }else if(position == getItemCount() -1){
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                        holder.getView<View>(R.id.line2).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_3)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(getResources().getColor(R.color.font_gray))
                        (holder.getView<View>(R.id.tv_message)as TextView).setTextBold(false)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(getResources().getColor(R.color.font_gray))
                    }else{
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                        holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_2)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(getResources().getColor(R.color.font_gray))
                        (holder.getView<View>(R.id.tv_message)as TextView).setTextBold(false)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(getResources().getColor(R.color.font_gray))
                    }

                    // Text is set after every branch because recycled holders still carry the
                    // previous row's text.
                    holder.getView<TextView>(R.id.tv_message).setText(trace.content)
                    holder.getView<TextView>(R.id.tv_date).setText(trace.time)
                }

                 // Fills tv_name in the empty-state layout with a no-information message.
                 override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                     holder.getView<TextView>(R.id.tv_name).text = "暂无物流信息"
                 }
            }


            // The list gets its adapter before the request is sent, so the rows from the response
            // have a place to go.
            getView()!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        }

    }
}
