/*
 * Shows a two-tab pager that pairs a scan-to-receive page with a history page, opening on the tab
 * chosen by the launching intent.
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseLocationActivity
import com.syrazo.nestle.widget.TabLayout

class QrCodeReceiveActivity : BaseLocationActivity() {
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_qrcode)
        // Falls back to the first tab (0) when the intent or the "extra_index" extra is absent;
        // for example, passing 1 opens the history tab.
        index = intent?.getIntExtra("extra_index", 0) ?: 0
        initView()
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val title = mutableListOf("扫码收货", "入库记录")
            override fun getCount(): Int = title.size
            override fun getPageTitle(position: Int): CharSequence = title[position]
            // Position 0 yields the scanning page and every other position the history page.
            override fun getItem(position: Int): Fragment = if (position == 0) QrCodeReceiveFragment() else QrCodeReceiveHistoryFragment()
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // Applied after the tabs are linked, so the highlighted tab matches the starting page.
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }
}
