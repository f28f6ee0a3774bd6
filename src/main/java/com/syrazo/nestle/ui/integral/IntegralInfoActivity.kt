/*
 * Shows the user's point balance, a notice for points expiring this month, and a two-tab pager
 * holding the income/expense list and the exchange history list. onCreate reads the wanted tab,
 * builds the pager and tabs, and then starts the balance request. When the request completes it
 * fills the header and switches to the wanted tab. Tapping the transfer view opens
 * IntegralTransferActivity with request code 11, and an OK result reloads the balance and
 * refreshes the income page. onNewIntent reads the tab again and applies it without reloading.
 */
package com.syrazo.nestle.ui.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.IntegralValueEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.widget.TTFTextView
import com.syrazo.nestle.widget.TabLayout
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents

class IntegralInfoActivity : BaseActivity() {
    // Tab to select, passed in through the "extra_index" extra
    private var index: Int = 0
    /**
     * Returned by getItem for position 0. After a restore the pager shows the instance kept by the
     * fragment manager instead, so onActivityResult looks that one up.
     */
    private val incomeFragment = IntegralInfoIncomeFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_integral_info)
        // If the extra is missing, the first tab is used.
        index = intent?.getIntExtra("extra_index", 0) ?: 0
        initView()
        // initView must run first, because ViewPager ignores a currentItem change while it has no
        // adapter, and showSwitch only runs after the balance response arrives.
        initRequest()
    }

    private lateinit var loadData: LoadData<IntegralValueEntity>
    private fun initRequest() {
        // This is assigned in onCreate, so it is set before onActivityResult can call _reLoadData
        // on it.
        loadData = LoadData(Api.IntegralValue, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<IntegralValueEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<IntegralValueEntity>
            ) {
                // The tab is selected here, after the response, not in onCreate.
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    private fun initData(data: IntegralValueEntity) {
        findViewById<TTFTextView>(R.id.tv_integral).text = data.userScore
        // An empty or non-numeric value parses to 0.0, which hides the notice. For example "12.5"
        // shows it, and "0" or "abc" hides it.
        val value = data.monthExpireScore.toDoubleOrNull() ?: 0.0
        if (value > 0) {
            findViewById<TextView>(R.id.tv_month).visibility = View.VISIBLE
            // The raw string is shown, not the parsed number, so "12.50" stays "12.50".
            findViewById<TextView>(R.id.tv_month).text =
                data.monthExpireScore.toString() + "积分将于本月失效"
        } else {
            findViewById<TextView>(R.id.tv_month).visibility = View.GONE
        }
        showSwitch()
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_transfer).setOnClickListener(this)
        findViewById<ViewPager>(R.id.viewPager).adapter = object :
            FragmentPagerAdapter(supportFragmentManager) {
            // The order of the titles must match the positions that getItem returns.
            val titles = mutableListOf("积分收支明细", "积分兑换记录")
            override fun getCount(): Int = titles.size
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                // FragmentPagerAdapter calls getItem only when no fragment for that position is
                // already attached. Position 1 gets a new history fragment on each such call.
                return if (position == 0) incomeFragment else IntegralInfoHistoryFragment()
            }
        }
        findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_transfer) {
            // Request code 11 must match the check in onActivityResult.
            Intents.internalStartActivityForResult(
                this,
                IntegralTransferActivity::class.java,
                11
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            loadData._reLoadData()
            // If the income page has not been created yet, nothing matches and only the balance
            // reloads.
            supportFragmentManager.fragments
                .filterIsInstance<IntegralInfoIncomeFragment>()
                .firstOrNull()
                ?.refreshData()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent or a missing extra selects tab 0.
        index = intent?.getIntExtra("extra_index", 0) ?: 0
        showSwitch()
    }

    private fun showSwitch() {
        // Any index other than 0 or 1 leaves the current page as it is.
        when (index) {
            0 -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            }

            1 -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            }
        }
    }
}
