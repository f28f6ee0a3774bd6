/*
 * Help entry screen that acts as its own click listener. Tapping iv_confirm opens
 * StoreHelpDetailActivity, and tapping iv_baby opens BabyCheckActivity. Both launches go through
 * internalStartActivity with the same empty array argument.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.selsaza.kotlin.internalStartActivity
import kotlinx.android.synthetic.main.activity_store_help.*

/**
 * @desc 申请门店帮助
 */
class StoreHelpActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_help)
        initView()
    }

    private fun initView()
    {
        iv_confirm.setOnClickListener(this)
        iv_baby.setOnClickListener(this)
    }

    override fun onClick(v: View)
    {
        when(v.id)
        {
            com.syrazo.wyeth.R.id.iv_confirm ->
            {
                internalStartActivity(this, StoreHelpDetailActivity::class.java, arrayOf())
            }
            com.syrazo.wyeth.R.id.iv_baby ->
            {
                internalStartActivity(this, BabyCheckActivity::class.java, arrayOf())
            }
        }
    }
}
