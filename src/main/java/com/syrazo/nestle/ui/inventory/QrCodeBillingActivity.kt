/*
 * Hosts a ViewPager whose page count is the size of the title list, currently one, so only the
 * QrCodeBillingFragment page at position 0 is created. The TabLayout is linked to the pager but
 * then hidden.
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.widget.TabLayout

class QrCodeBillingActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_qrcode)
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // This list drives both getCount and getPageTitle, so a new page also needs a title
            // here.
            val title = mutableListOf("\u626b\u7801\u5f00\u5355")
            override fun getItem(position: Int): Fragment {
                // Position 0 gets QrCodeBillingFragment, and every other position gets
                // QrCodeBillingActiveFragment.
                return if(position == 0) QrCodeBillingFragment() else QrCodeBillingActiveFragment()
            }

            override fun getCount(): Int {
                return title.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return title[position]
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // The tab strip is hidden after being linked to the pager, so no tabs are shown.
        findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
    }

    private fun initRequest() {

    }

}
