/*
 * Lets the user pick an integral account, either a store or a staff member, and hands the chosen
 * item back to the calling screen as an activity result. The activity builds a pager with one or
 * two list fragments, depending on the signed-in account. Its search box pushes a shared keyword
 * into the refreshData of every attached fragment. Each fragment owns a LoadData bound to
 * Api.IntegralAccount and a list adapter. The two fragments send the same request and differ in
 * the "serchType" value ("1" for stores, "2" for staff) and in how a row is shown. Tapping a row
 * sets isStore on it, sets RESULT_OK with the item under "extra_data" and closes the activity.
 */
package com.syrazo.nestle.ui.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.IntegralAccountEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.widget.view._TextView

class IntegralAccountActivity : BaseActivity() {

    /**
     * Last search text, kept so it can be passed to the fragments. It is null after the box is
     * cleared, but becomes an empty string if search is pressed while the box is empty.
     */
    private var keyword: String? = null

    /**
     * Both fragments are created once and kept here, so the pager's getItem returns these same
     * instances.
     */
    private val storeFragment = IntegralStoreFragment()

    /**
     * Used in both pager variants; for accounts without the store tab it is the only page.
     */
    private val staffFragment = IntegralStaffFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_account)
        initView()
    }

    /**
     * Chooses the pager layout from the account, then wires three triggers that all end in
     * refreshData: the search button through onClick, the keyboard search action, and the text
     * becoming empty.
     */
    private fun initView() {
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)
        // Main accounts of shop type 1 or 2 get both the store and the staff tab
        if (UserInfoManager.isStoreMainAccount() && (UserInfoManager.store?.shopType == "1" || UserInfoManager.store?.shopType == "2")) {
            findViewById<ViewPager>(R.id.viewPager).adapter =
                object : FragmentPagerAdapter(supportFragmentManager) {

                    // Order matters: getItem maps index 0 to storeFragment and index 1 to
                    // staffFragment, so the titles must stay in this order.
                    private val titles = mutableListOf("门店", "店员")

                    override fun getCount() = titles.size

                    override fun getPageTitle(position: Int) = titles[position]

                    override fun getItem(position: Int) =
                        if (position == 0) storeFragment else staffFragment
                }
            findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        } else {
            // Every other account sees only the staff list. getItem ignores the position because
            // there is one page, and no page title is given because the tab strip is hidden.
            findViewById<ViewPager>(R.id.viewPager).adapter =
                object : FragmentPagerAdapter(supportFragmentManager) {

                    private val titles = mutableListOf("店员")

                    override fun getCount() = titles.size

                    override fun getItem(position: Int) = staffFragment
                }
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
        }

        // Returning true consumes only the keyboard search action; any other IME action returns
        // false and falls through to default handling.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = findViewById<TextView>(R.id.edit_query).text.toString()
                refreshData()
                true
            } else false
        }
        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit but acts only when the text becomes empty, for example after
            // backspacing the last character. The lists then reload with a null keyword without
            // the user pressing search.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isEmpty()) {
                    keyword = null
                    refreshData()
                }
            }
        })

        Utils.checkEditCleanEye(
            findViewById<EditText>(R.id.edit_query),
            findViewById<ImageView>(R.id.iv_clean), null
        )
    }

    /**
     * Walks the fragment manager rather than the two fields, so only fragments that are currently
     * attached receive the keyword. A page the pager has not created yet loads later with null in
     * its own initRequest.
     */
    private fun refreshData() {
        supportFragmentManager.fragments.forEach {
            when (it) {
                is IntegralStoreFragment -> it.refreshData(keyword)
                is IntegralStaffFragment -> it.refreshData(keyword)
            }
        }
    }

    /**
     * The search button reads the box and refreshes exactly as the keyboard search action does.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_search -> {
                keyword = findViewById<TextView>(R.id.edit_query).text.toString()
                refreshData()
            }
        }
    }

    /**
     * Lists stores. A row shows "[shopId] shopName" and an address made of areaName1, areaName2,
     * areaName3 and address joined with no separators.
     */
    class IntegralStoreFragment : BaseFragment() {

        private lateinit var adapter: _BaseRecyclerAdapter<IntegralAccountEntity.Item>

        /**
         * Holds the last keyword given to refreshData.
         */
        private var keyword: String? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ) = inflater.inflate(R.layout.fragment_list_refresh, container, false)

        /**
         * initView must run before initRequest, because initRequest hands the adapter assigned in
         * initView to the list listener.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initView() {
            adapter =
                object :
                    _BaseRecyclerAdapter<IntegralAccountEntity.Item>(R.layout.item_list_integral_account) {
                    override fun bindViewHolder(
                        holder: _ViewHolder,
                        position: Int,
                        s: IntegralAccountEntity.Item
                    ) {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "[${s.shopId}] ${s.shopName}"
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_address).text =
                            "${s.areaName1}${s.areaName2}${s.areaName3}${s.address}"
                        holder.rootView.setOnClickListener {
                            s.isStore = true
                            // The picked item goes back to the caller under the extra "extra_data".
                            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("extra_data", s))
                            finish()
                        }
                    }

                    override fun getEmptyLayoutResource() = R.layout.layout_empty_80
                }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        /**
         * Assigned only in initRequest, so it is set only once onViewCreated has run.
         */
        private lateinit var loadData: LoadData<IntegralAccountEntity>

        private fun initRequest() {
            loadData = LoadData(Api.IntegralAccount, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData, adapter
                )
            )
            // The first load has no filter, so the full store list is shown.
            refreshData(null)
        }

        /**
         * Does nothing while the fragment is not added to an activity. Otherwise it sends
         * serchType "1" so the shared endpoint is asked for stores, with serchName carrying the
         * keyword, which may be null.
         */
        fun refreshData(keyword: String?) {
            if (isAdded) {
                this.keyword = keyword
                loadData._refreshData(
                    "serchType" to "1",
                    "serchName" to keyword,
                )
            }
        }
    }

    /**
     * Follows the same flow as IntegralStoreFragment. Here a row shows "[empoyeeId] realName" with
     * no address, and the request uses serchType "2".
     */
    class IntegralStaffFragment : BaseFragment() {

        private lateinit var adapter: _BaseRecyclerAdapter<IntegralAccountEntity.Item>

        private var keyword: String? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ) = inflater.inflate(R.layout.fragment_list_refresh, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initView() {
            adapter =
                object :
                    _BaseRecyclerAdapter<IntegralAccountEntity.Item>(R.layout.item_list_integral_account_staff) {
                    override fun bindViewHolder(
                        holder: _ViewHolder,
                        position: Int,
                        s: IntegralAccountEntity.Item
                    ) {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "[${s.empoyeeId}] ${s.realName}"
                        holder.rootView.setOnClickListener {
                            // Both fragments return the same item type under "extra_data", so
                            // isStore = false is what marks this pick as a staff member rather
                            // than a store.
                            s.isStore = false
                            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("extra_data", s))
                            finish()
                        }
                    }

                    override fun getEmptyLayoutResource() = R.layout.layout_empty_80
                }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        private lateinit var loadData: LoadData<IntegralAccountEntity>

        private fun initRequest() {
            loadData = LoadData(Api.IntegralAccount, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData, adapter
                )
            )

            // The first load has no filter, so the full staff list is shown.
            refreshData(null)
        }

        /**
         * Uses the same isAdded guard and request as the store fragment's refreshData, differing
         * only in serchType "2".
         */
        fun refreshData(keyword: String?) {
            if (isAdded) {
                this.keyword = keyword
                loadData._refreshData(
                    "serchType" to "2",
                    "serchName" to keyword,
                )
            }
        }
    }

}
