/*
 * Shows voucher lists in a ViewPager filled by GiftVoucherPagerAdapter, with the TabLayout bound
 * to that pager for switching pages.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import androidx.viewpager.widget.ViewPager

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.widget.TabLayout

class GiftVoucherActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pager pages get their inputs from fields in getItem, so saved pages are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_gift_voucher)
        initView()
    }

    private fun initView() {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val adapter = GiftVoucherPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // Binds the tab strip to the same pager after its adapter is set.
        tabLayout.setupWithViewPager(findViewById(R.id.viewPager))
    }
}
