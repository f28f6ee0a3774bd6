/*
 * Shows two tabs, live broadcasts and replays, and each tab is a LiveFragment that differs only in
 * its type field. The pager adapter creates the fragments with type 0 or 1, and the TabLayout
 * takes its labels from the adapter's titles. Each fragment inflates a refreshable list, builds
 * its adapter first, then builds a LoadData on Api.Test whose listener receives that adapter, and
 * starts the first refresh. Tapping any row opens LiveDetailActivity.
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

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Colors
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_live.*
import kotlinx.android.synthetic.main.fragment_list_refresh.*

class LiveActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pager pages get their inputs from fields in getItem, so saved pages are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_live)
        initView()
    }

    private fun initView() {
        viewPager.adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                // There are two titles, so getCount returns 2 and getItem only has to handle
                // positions 0 and 1.
                val titles = listOf("精彩直播", "直播回放")
                override fun getCount(): Int {
                    return titles.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titles[position]
                }

                override fun getItem(position: Int): Fragment {
                    return when (position) {
                        0 -> LiveFragment().apply { type = 0 }
                        1 -> LiveFragment().apply { type = 1 }
                        else -> throw NullPointerException()
                    }
                }
            }
        // Tabs are created from the adapter's getPageTitle values, so tab labels and pages stay in
        // the same order.
        tabLayout.setupWithViewPager(viewPager)
    }

    class LiveFragment : BaseFragment() {

        private lateinit var adapter: _BaseRecyclerAdapter<String>
        private lateinit var loadData: LoadData<TestEntity>
        /**
         * The value 0, used for the live tab, shows the goods strip in each row. Any other value,
         * such as 1 for replays, hides it. Only the pager sets this field, so a fragment built any
         * other way stays at 0.
         */
        var type: Int = 0

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest, because the listener built there takes
            // adapter, a lateinit field that throws if it has not been assigned yet.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.Test, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(smartRefreshLayout, loadData, adapter)
            )
            loadData._refreshData()
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_live) {
                // The bound data string is not read. Every row shows the same name and time, and
                // the image slots get a new random colour drawable on each bind, so their colours
                // change as rows are recycled.
                override fun bindViewHolder(holder: _ViewHolder, position: Int, data: String?) {
                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image).setImageDrawable(_Colors.randomColorDrawable())
                    holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_tag).setImageResource(R.drawable.ic_live_tag2)
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "这里显示直播名称的全称这里显示直播的全称"
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_date).text = "直播时间：02-21 12:53"
                    if (type == 0) {
                        holder.getView<View>(com.syrazo.wyeth.R.id.layout_goods).visibility = View.VISIBLE
                        holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_goods).setImageDrawable(_Colors.randomColorDrawable())
                        holder.getView<ImageView>(R.id.iv_goods2).setImageDrawable(_Colors.randomColorDrawable())
                        holder.getView<TextView>(R.id.tv_goodsCount).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_goodsCount).text = "共5个商品"
                    } else {
                        holder.getView<View>(com.syrazo.wyeth.R.id.layout_goods).visibility = View.GONE
                    }
                    // Every row opens LiveDetailActivity with no extras, started from the
                    // fragment.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(
                            this@LiveFragment,
                            LiveDetailActivity::class.java,
                            arrayOf<Pair<String, Any?>>()
                        )
                    }
                }
            }
            recyclerView.adapter = adapter
        }


    }


}
