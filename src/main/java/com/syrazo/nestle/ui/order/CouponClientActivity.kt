/*
 * Shows the member coupon fragment as the only page of a ViewPager, links the layout's TabLayout
 * to that pager, then hides the tab row.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.widget.TabLayout

/**
 * Hosts the member coupon page in a ViewPager.
 */
class CouponClientActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_client)
        initView()
    }

    private fun initView() {
        // getItem returns a new CouponClientFragment for every position, so any title added here
        // gets that same fragment.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // One page only: the fragment brings its own tab row for its four lists.
            val title = mutableListOf("会员优惠券")
            override fun getItem(position: Int): Fragment {
                return CouponClientFragment()
            }

            // The page count follows title, so title and getItem must stay in step.
            override fun getCount(): Int {
                return title.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return title[position]
            }
        }
        // The tab row is linked first and then hidden, since a single tab has nothing to switch
        // between.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
    }

}
