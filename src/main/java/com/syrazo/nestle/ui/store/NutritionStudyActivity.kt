/*
 * Hosts the study screen as a tabbed pager. initView builds a list of id and title pairs, and the
 * pager adapter reads the count, titles and fragments from that list. The tab layout is then bound
 * to the same pager. Ids stay fixed while positions shift: for an account that is not the store's
 * main account the list holds only ids 1 and 3, so position 1 maps to id 3.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.widget.TabLayout
import com.selsaza.core.entity.IdName

class NutritionStudyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nutrition_study)
        initView()
    }

    private fun initView() {
        // This list is the single source for the page count, the titles and the fragment choice.
        val idNames: ArrayList<IdName> = ArrayList()
        idNames.add(IdName("1", "学习"))
        // Staff study tab is only shown to the store's main account
        if (UserInfoManager.isStoreMainAccount()) {
            idNames.add(IdName("2", "店员学习"))
        }
        idNames.add(IdName("3", "排行榜"))
        findViewById<ViewPager>(R.id.viewPager).setAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return idNames.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return idNames[position].name
            }

            override fun getItem(position: Int): Fragment {
                // The fragment is chosen by id rather than by position, so leaving out tab 2 does
                // not show the wrong page.
                when (idNames[position].id) {
                    "1" -> {
                        return NutritionStudyFragment()
                    }
                    "2" -> {
                        return NutritionStaffStudyFragment()
                    }
                    "3" -> {
                        return NutritionRankFragment()
                    }
                }
                // Only an id outside 1 to 3 reaches this line, and the list never holds one.
                throw NullPointerException()
            }
        })
        // This runs after the adapter is set, so the tabs can take their titles from getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }
}
