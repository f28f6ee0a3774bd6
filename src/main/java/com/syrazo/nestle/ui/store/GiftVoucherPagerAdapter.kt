/*
 * Supplies four voucher pages titled from titles. The first page is its own fragment type, and the
 * rest share GiftVoucherStatusFragment, told apart by index.
 */
package com.syrazo.nestle.ui.store

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class GiftVoucherPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager){

    private val titles= mutableListOf<String>("未领取","未使用","已使用","已过期")

    override fun getItem(position: Int): Fragment {
        if (position == 0){
            return GiftVoucherUnGetFragment()
        }
        val giftVoucherStatusFragment = GiftVoucherStatusFragment()
        // Positions 1 to 3 give index 1, 2 or 3.
        giftVoucherStatusFragment.index = position
        return giftVoucherStatusFragment
    }

    /**
     * The page count comes from titles, so getItem must handle every title position.
     */
    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
