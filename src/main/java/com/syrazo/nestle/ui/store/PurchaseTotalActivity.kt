package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.widget.TabLayout
import com.selsaza.kotlin.Intents

// 进销存
class PurchaseTotalActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_total)
        initView()
    }

    private fun initView() {
        // The title bar's right text (进货明细) comes from the layout and is handled in onClick.
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        // Titles and getItem must stay in step: position 0 is the total, and every other
        // position is the correction records.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = mutableListOf("进销存总表", "校正记录")
            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                if (position == 0) {
                    return PurchaseTotalFragment()
                }
                return PurchaseHistoryFragment()
            }
        }
        // Tab labels come from getPageTitle, so the pager needs its adapter before this call.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                Intents.internalStartActivity(this, PurchaseDetailActivity::class.java)
            }
        }
    }
}
