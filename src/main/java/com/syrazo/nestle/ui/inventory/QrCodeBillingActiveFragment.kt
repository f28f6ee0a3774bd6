/*
 * Lists the billing campaigns the current store can join, loaded from Api.MemberActCard with the
 * store's terminalCode. LoadingHelper wraps the layout_context view and, on success, puts the
 * result's actList into the adapter. initView builds the adapter before initRequest starts the
 * request, because the completion callback writes into it. Each row shows the campaign name and a
 * type label, hides the selection icon, and opens a rule dialog with the campaign's mechanisms
 * when its info text is tapped. An empty list shows the empty layout with "暂无活动".
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.MemberActCardEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

/**
 * 开单活动: 门店可参与的扫码开单活动及其规则 (QrCodeBillingActivity 的第二页)
 */
class QrCodeBillingActiveFragment : BaseFragment() {
    private lateinit var adapter: _BaseRecyclerAdapter<MemberActCardEntity.Act>
    private lateinit var loadData: LoadData<MemberActCardEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qrcode_billing_active, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView assigns the lateinit adapter that the request callback uses, so it has to run
        // first.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.MemberActCard, this)
        // requireView() succeeds here because this runs from onViewCreated, after the view exists.
        loadData._setOnLoadingListener(object : LoadingHelper<MemberActCardEntity>(requireView().findViewById(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MemberActCardEntity>) {
                adapter._setItemToUpdate(result.data.actList)
            }
        })
        // When getStore() returns null, the terminalCode pair carries a null value.
        loadData._refreshData("terminalCode" to UserInfoManager.getStore()?.terminalCode)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<MemberActCardEntity.Act>(R.layout.item_list_billing_active) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无活动"
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberActCardEntity.Act) {
                // The selection icon is hidden on every row of this list.
                holder.getView<View>(R.id.iv_select).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_name).text = item.activityName
                // Only types "1", "2" and "3" set a label. Any other value leaves tv_type with
                // whatever text the view already had.
                when (item.activityType) {
                    "1" -> holder.getView<TextView>(R.id.tv_type).text = "活动类型：新客好礼"
                    "2" -> holder.getView<TextView>(R.id.tv_type).text = "活动类型：有奖调研"
                    "3" -> holder.getView<TextView>(R.id.tv_type).text = "活动类型：主题活动"
                }
                holder.getView<TextView>(R.id.tv_info).setOnClickListener {
                    // The mechanisms of the bound item are captured when the row is bound, so a
                    // recycled row shows the rules of the campaign it currently displays.
                    DialogUtils.showBillingActiveRule(requireActivity(), null, item.mechanisms)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
