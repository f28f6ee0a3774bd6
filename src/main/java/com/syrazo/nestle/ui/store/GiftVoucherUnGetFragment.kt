/*
 * Shows a pull-to-refresh list of gift vouchers from Api.GiftUnGetList. Each voucher row holds a
 * nested list of its rules, and each rule holds a nested list of SKUs. onViewCreated builds the
 * adapter before the loader, because the loader's listener takes that adapter. A per-item isOpen
 * flag on the entity drives an expand/collapse toggle. The rule adapter reads that flag to show
 * either one rule or all of them.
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
import com.syrazo.nestle.entity.GiftUnGetEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents
import com.syrazo.wyeth.R as WyethR

class GiftVoucherUnGetFragment : BaseFragment() {

    /**
     * Built in initView and handed to the loader's listener in initRequest, so both share this one
     * instance.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GiftUnGetEntity.Item>
    private lateinit var loadData: LoadData<GiftUnGetEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_list_refresh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This order is required: initRequest reads the lateinit adapter, so calling it first
        // would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<GiftUnGetEntity>(Api.GiftUnGetList, this)
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // The refresh layout, loader and adapter are passed together, so the listener links the
        // fetched data to both the list and the refresh widget.
        loadData._setOnLoadingListener(SimpleListRequestListener(refreshLayout, loadData, adapter))
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<GiftUnGetEntity.Item>(R.layout.item_list_gift) {
            // When there is no data, the shared empty layout is reused with its own text and icon.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(WyethR.id.tv_name).setText("暂无礼品券记录")
                // The arguments run start, top, end, bottom, so the coupon icon sits above the
                // message.
                holder.getView<TextView>(WyethR.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_coupon, 0, 0)
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GiftUnGetEntity.Item) {
                holder.getView<TextView>(WyethR.id.tv_name).setText(item.rewardName)
                holder.getView<TextView>(WyethR.id.tv_type).setText("扫码激励")
                holder.getView<TextView>(R.id.tv_require).setText("可参与${item.shopLimit}次活动，同时触发多个规则按最高规则发放")
                // A tap on the row opens its reward rule by the rule id.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@GiftVoucherUnGetFragment, ScanOutboundRuleActivity::class.java, "EXTRA-ID" to item.id)
                }

                // The toggle appears only with two or more rules, since collapsed rows already
                // show one rule. For example, 3 rules collapsed gives "展开全部 (3)", and a tap sets
                // isOpen and rebinds the row so all 3 rules show.
                if(item.ruleDetailList.size > 1) {
                    holder.getView<TextView>(WyethR.id.tv_more).visibility = View.VISIBLE
                    // Selected state mirrors isOpen, so state-based styling on the toggle can
                    // follow it.
                    holder.getView<TextView>(WyethR.id.tv_more).isSelected = item.isOpen
                    if(!item.isOpen) {
                        holder.getView<TextView>(WyethR.id.tv_more).setText("展开全部 (${item.ruleDetailList.size})")
                        holder.getView<TextView>(WyethR.id.tv_more).setOnClickListener {
                            item.isOpen = true
                            notifyItemChanged(position)
                        }
                    } else {
                        holder.getView<TextView>(WyethR.id.tv_more).setText("收起 (${item.ruleDetailList.size})")
                        holder.getView<TextView>(WyethR.id.tv_more).setOnClickListener {
                            item.isOpen = false
                            notifyItemChanged(position)
                        }
                    }
                } else {
                    holder.getView<TextView>(WyethR.id.tv_more).visibility = View.GONE
                }


                // A fresh rule adapter is made on every bind, so a rebind after toggling picks up
                // the new isOpen in getItemCount.
                holder.getView<RecyclerView>(WyethR.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GiftUnGetEntity.RuleDetail>(R.layout.item_list_gift_rule, item.ruleDetailList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GiftUnGetEntity.RuleDetail) {
                        // Numbering is 1-based: position 0 shows "规则1".
                        holder.getView<TextView>(R.id.tv_index).setText("规则${position+1}")
                        // Only the exact string "1" selects the uncapped wording; any other value,
                        // null included, gets the plain sentence.
                        if(item.isCapping == "1") {
                            holder.getView<TextView>(WyethR.id.tv_rule).setText("以下单品出库录入${item.enterCount}件，所有礼品券各发一张，上不封顶")
                        } else {
                            holder.getView<TextView>(WyethR.id.tv_rule).setText("以下单品出库录入${item.enterCount}件，所有礼品券各发一张。")
                        }

                        // A third-level adapter lists the rule's SKUs, each shown as its name and
                        // "*" plus the outbound count.
                        holder.getView<RecyclerView>(WyethR.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GiftUnGetEntity.Sku>(R.layout.item_list_gift_goods, item.skuList) {
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GiftUnGetEntity.Sku) {
                                holder.getView<TextView>(WyethR.id.tv_name).setText(item.skuName)
                                holder.getView<TextView>(WyethR.id.tv_count).setText("*${item.outboundCount}")
                            }
                        }

                        // Gift names go one per line; an empty gift list leaves the text empty.
                        holder.getView<TextView>(WyethR.id.tv_gift).setText(item.giftList.joinToString("\n") { it.name })

                    }

                    // Collapsed items show only the first rule
                    override fun getItemCount(): Int {
                        // Here item is the outer voucher item from the enclosing bind, not a
                        // RuleDetail.
                        return if(item.isOpen) {
                            super.getItemCount()
                        } else {
                            // With 0 rules this yields 0, and with 4 rules it yields 1.
                            1.coerceAtMost(super.getItemCount())
                        }
                    }

                }

            }
        }
        // The adapter is attached only after it is fully built, so the list and the loader use the
        // same instance.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
