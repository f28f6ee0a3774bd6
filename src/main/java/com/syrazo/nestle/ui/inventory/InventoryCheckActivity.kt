/*
 * Hosts two pages in a ViewPager, the check list first and the check history second. The custom
 * TabLayout takes its tab labels from the adapter's titles.
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.widget.TabLayout

class InventoryCheckActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_check)
        initView()
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = mutableListOf("盘点列表", "盘点记录")
            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // Position 0 yields the list fragment and every other position the history fragment;
            // with getCount at 2, that means position 1. Each call creates a new instance.
            override fun getItem(position: Int): Fragment {
                if (position == 0) {
                    return InventoryCheckListFragment()
                }
                return InventoryCheckHistoryFragment()
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }
}
