/*
 * Shows a fragment's purchase check history as a RecyclerView list inside a SmartRefreshLayout.
 * The view is created first, then initView builds and attaches the row adapter, and initRequest
 * wires a LoadData for Api.PurchaseCheckHistory to a SimpleListRequestListener that holds the
 * refresh layout, the loader and that adapter. The adapter field is shared, so initView must run
 * before initRequest reads it. Whenever the fragment is shown, autoRefresh is called on the same
 * refresh layout the listener was given.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.PurchaseCheckHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class PurchaseHistoryFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_purchase_history, container, false)
    }

    /**
     * Assigned in initRequest; reading it before onViewCreated has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadData: LoadData<PurchaseCheckHistoryEntity>

    /**
     * Set in initView and passed to the listener in initRequest.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<PurchaseCheckHistoryEntity.Item>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Order matters: initRequest hands adapter to the listener, so calling it before initView
        // would read an uninitialised lateinit field.
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.PurchaseCheckHistory, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
        loadData._setRequestParams()
    }


    override fun onShowFragment(isFirst: Boolean) {
        // Runs on every show, including the first, and relies on the view already existing.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        adapter = object :
            _BaseRecyclerAdapter<PurchaseCheckHistoryEntity.Item>(R.layout.item_list_purchase_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: PurchaseCheckHistoryEntity.Item) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s.skuName
                // A null status becomes an empty string, which no branch matches, so it gets the
                // unknown-status label.
                when (s.status ?: "") {
//                    申请状态(1=待审核;2=审核通过;3=审核未通过)
                    "1" -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_status).text = "待审核"
                        holder.getView<TextView>(R.id.tv_reject).visibility = View.GONE

                    }
                    "2" -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_status).text = "审核通过"
                        holder.getView<TextView>(R.id.tv_reject).visibility = View.GONE

                    }
                    "3" -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_status).text = "审核未通过"
                        val errorMsg = s.errorMsg
                        // Only rejected rows can show the reject view, and only with a non-empty
                        // message. For example, status "3" with errorMsg null hides it, while
                        // errorMsg "x" shows "x".
                        if (errorMsg.isNullOrEmpty()) {
                            holder.getView<TextView>(R.id.tv_reject).visibility = View.GONE
                        } else {
                            holder.getView<TextView>(R.id.tv_reject).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_reject).text = s.errorMsg?:"无"
                        }

                    }
                    else -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_status).text = "未知状态"
                        holder.getView<TextView>(R.id.tv_reject).visibility = View.GONE

                    }
                }
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_date).text = s.createTime
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_count).text = s.verifyInventory
            }

            // Supplies the layout shown instead of rows when the list is empty.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty

            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                // Reuses the tv_name id from the empty layout to show the no-records text.
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "暂无校正记录"
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

}
