/*
 * Loads one topic by the id passed in the launching intent, then builds a three-tab pager for it.
 * The title bar, tabs and fragments are created only after the request completes, and each of the
 * three fragments gets the same loaded entity through its data field. The tab to open first comes
 * from the "extra_index" intent extra.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.widget.TabLayout
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class TopicInfoActivity : BaseActivity() {

    private lateinit var loadData: LoadData<TopicInfoEntity>
    private lateinit var id:String
    /**
     * Tab to select once the pager exists; 0 when the extra is missing.
     */
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tab fragments are built from the loaded entity, so saved fragments are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_topic_info)
        // The activity cannot run without "EXTRA-ID": if it is missing, !! throws during onCreate.
        id = intent?.getStringExtra("EXTRA-ID")!!
        index = intent?.getIntExtra("extra_index",0)?:0
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.TopicInfo, this)
        val view = findViewById<LinearLayout>(R.id.layout_context)
        loadData._setOnLoadingListener(object : LoadingHelper<TopicInfoEntity>(view,loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TopicInfoEntity>) {
                initData(result.data)
            }
        })
        // Sends the intent id as "assistId", and initData runs only when the request completes.
        loadData._refreshData("assistId" to id)
    }

    fun initData(data:TopicInfoEntity){
        findViewById<TextView>(R.id.tv_titleBar_title).text = data.assistName
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            // The title order must match the positions in getItem: 0 is the rule fragment, 1 the
            // join fragment and 2 the data fragment.
            val titles = mutableListOf("活动规则", "立即参与", "活动数据")

            override fun getCount() = titles.size

            override fun getPageTitle(position: Int) = titles[position]

            override fun getItem(position: Int): Fragment {
                when(position){
                    0 ->{
                        val fragment =  TopicInfoRuleFragment()
                        fragment.data = data
                        return fragment
                    }
                    1 ->{
                        val fragment =  TopicInfoJoinFragment()
                        fragment.data = data
                        return fragment
                    }
                    2 ->{
                        val fragment =  TopicInfoDataFragment()
                        fragment.data = data
                        return fragment
                    }
                    else -> return null!!
                }
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
        // Set after the adapter is attached; ViewPager clamps an out-of-range index, so for
        // example 5 opens the last tab.
        findViewById<ViewPager>(R.id.viewPager).currentItem=index
    }
}
