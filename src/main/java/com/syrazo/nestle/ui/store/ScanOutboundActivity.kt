/*
 * Hosts the outbound screen as two swipeable tabs, the scanning page and the history page,
 * supplied by a FragmentPagerAdapter and linked to the tab bar.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.widget.TabLayout

class ScanOutboundActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_outbound)
        initView()
    }

    private fun initView() {
        // getItem builds a new fragment for each position: position 0 is the scanning page and any
        // other position is the history page.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The page count and tab titles both come from this list, so adding a title adds a
            // page, which getItem would then fill with another history fragment.
            val titles = mutableListOf("扫码出库", "出库记录")
            override fun getItem(position: Int): Fragment {
                return if (position == 0) {
                    ScanOutBoundFragment()
                } else {
                    ScanOutBoundHistoryFragment()
                }
            }

            override fun getCount(): Int {
                return titles.size
            }


            override fun getPageTitle(position: Int): CharSequence {
               return titles[position]
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }
}
