/*
 * Shows a refreshable list of gift vouchers for one status tab. initView builds the adapter and
 * attaches it to recyclerView. initRequest then wires LoadData for the gifting list to a
 * SimpleListRequestListener that ties together the refresh layout, the loader and the adapter, and
 * issues the first load. The public index field selects both the status sent to the server and
 * which date each row shows, so it has to be set before the view is created. Rows whose remarks
 * wrap past one line get an expand toggle whose state is kept on the item.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.GiftingListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._TextViews
import com.selsaza.core.utils._Views
import com.selsaza.kotlin.dp

class GiftVoucherStatusFragment : BaseFragment() {
    private lateinit var loadData: LoadData<GiftingListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GiftingListEntity.Item>
    /**
     * Values 1, 2 and 3 send status "1", "2" and "3"; any other value sends no request. Only 2
     * makes rows show the write-off time instead of the expiration time.
     */
    var index = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_refresh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first, because initRequest passes the lateinit adapter to the
        // listener and would throw if it were still unset.
        initView()
        initRequest()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<GiftingListEntity.Item>(R.layout.item_list_gift2) {

            // Empty state: the name view reuses the row text slot and shows a coupon icon above
            // the message.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无礼品券记录"
                holder.getView<TextView>(R.id.tv_name)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_coupon, 0, 0)
            }

            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                item: GiftingListEntity.Item
            ) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                // The null check keeps a missing giftImg from becoming the string "null"; the
                // image is cropped, then rounded with 8dp corners.
                Glide.with(imageView).load(if (item.giftImg != null) {
                    item.giftImg.toString().refererUrl()
                } else null).apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(dp(8))
                        )
                    )
                ).into(imageView)
                holder.getView<TextView>(R.id.tv_name).text =
                    item.voucherName
                // A null receivePhone shows the 暂无 fallback instead of being left out.
                holder.getView<TextView>(R.id.tv_phone).text =
                    "会员手机号：" + (item.receivePhone ?: "暂无")
                holder.getView<TextView>(R.id.tv_date).text = "领取时间：" + item.createTime
                if (index == 2) {
                    holder.getView<TextView>(R.id.tv_validDate).text =
                        "核销时间：" + item.verifyDate
                } else {
                    holder.getView<TextView>(R.id.tv_validDate).text =
                        "失效时间："  + item.expirationTime
                }

                val view = holder.getView<TextView>(R.id.tv_message)
                // Recycled holders may keep maxLines 1 from a previous row, so the limit is lifted
                // before measuring; the line count then reflects the full remarks text.
                view.maxLines = Int.MAX_VALUE
                view.text = item.remarks
                // More than one line, measured against the width returned for the activity, turns
                // on the arrow toggle. For example, a three-line remark shows the arrow and
                // collapses to one line while isOpen is false.
                if (_TextViews.getTextViewLine(view, _Views.getWidth(requireActivity())) > 1) {
                    holder.getView<ImageView>(R.id.iv_more).isVisible = true
                    holder.getView<ImageView>(R.id.iv_more).isSelected = item.isOpen
                    if (item.isOpen) {
                        view.maxLines = Int.MAX_VALUE
                    } else {
                        view.maxLines = 1
                    }
                    // The toggle flips isOpen on the item and rebinds only that position, so the
                    // expanded state survives recycling and scrolling.
                    holder.getView<ImageView>(R.id.iv_more).setOnClickListener {
                        item.isOpen = !item.isOpen
                        notifyItemChanged(position)
                    }
                } else {
                    // For single-line remarks the arrow is hidden and maxLines stays unbounded
                    // from the reset above.
                    holder.getView<ImageView>(R.id.iv_more).isVisible = false
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }.also {
            // The adapter is attached as soon as it is built, so it is in place before any data
            // arrives.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = it
        }

    }

    private fun initRequest() {
        loadData = LoadData(Api.GiftingList, this)
        val smartRefreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                smartRefreshLayout,
                loadData,
                adapter
            )
        )
        // This issues the first load for the current index.
        refreshData()
    }

    private fun refreshData() {
        when (index) {

            1 -> loadData._refreshData("status" to "1")
            2 -> loadData._refreshData("status" to "2")
            3 -> loadData._refreshData("status" to "3")
        }
    }
}
