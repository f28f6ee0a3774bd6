/*
 * Shows the store's earnings: a header with the usable balance and the income received, loaded
 * from Api.EarningsInfo, above a two-tab pager with the earnings-detail and withdrawal-history
 * fragments. The withdraw button starts WithdrawActivity with request code 11, and the title bar's
 * right text opens BankAccountActivity. When a withdrawal comes back with RESULT_OK, the header is
 * reloaded and each earnings or history fragment held by the fragment manager refreshes its data.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.EarningsInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.widget.TTFTextView
import com.syrazo.nestle.widget.TabLayout
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents

// 我的收益
class MoneyMangerActivity : BaseActivity() {
    /**
     * Handed to the pager by getItem for positions 0 and 1. After recreation the pager shows the
     * restored instances instead, so onActivityResult looks them up in the fragment manager.
     */
    private val earningsFragment = MoneyMangerEarningsFragment()
    private val historyFragment = MoneyMangerHistoryFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_money_manger)
        initView()
        initRequest()
    }

    private lateinit var loadData: LoadData<EarningsInfoEntity>
    private fun initRequest() {
        loadData = LoadData(Api.EarningsInfo, this)
        // Only onLoadComplete is overridden, so this screen itself does nothing on errors.
        loadData._setOnLoadingListener(object : SimpleRequestListener<EarningsInfoEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<EarningsInfoEntity>
            ) {
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    private fun initData(data: EarningsInfoEntity) {
        // balanceUsable is shown as the server sends it, while the income gets the "实际到账：¥"
        // prefix.
        findViewById<TTFTextView>(R.id.tv_money).text = data.balanceUsable
        findViewById<TextView>(R.id.tv_income).text = "实际到账：¥" + data.incomeAmount
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_withdraw).setOnClickListener(this)
        // The title bar's right text (收款账户) comes from the layout and is handled in onClick.
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<ViewPager>(R.id.viewPager).adapter = object :
            FragmentPagerAdapter(supportFragmentManager) {
            val titles = mutableListOf("收益明细", "提现记录")
            override fun getCount(): Int = titles.size
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                // Any position other than 0 returns historyFragment. With two titles, the pages
                // are positions 0 and 1. FragmentPagerAdapter calls getItem only when the manager
                // has no fragment yet for that position.
                return if (position == 0) earningsFragment else historyFragment
            }
        }
        findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_withdraw -> {
                // Request code 11 must match the check in onActivityResult.
                Intents.internalStartActivityForResult(
                    this,
                    WithdrawActivity::class.java,
                    11
                )
            }
            R.id.tv_titleBar_right -> {
                Intents.internalStartActivity(this, BankAccountActivity::class.java)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11 matches the request code used in onClick. Only a submitted withdrawal reloads the
        // header and both pages.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Reloads the header request so the balance reflects the withdrawal.
            loadData._reLoadData()
            // Fragments are matched by type, so any other fragment in the manager is skipped. The
            // history fragment's refreshData gets null as its argument.
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is MoneyMangerEarningsFragment -> it.refreshData()
                    is MoneyMangerHistoryFragment -> it.refreshData(null)
                }
            }
        }
    }
}
