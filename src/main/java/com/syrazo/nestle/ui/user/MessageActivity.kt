/*
 * Shows the user's messages from the MessageList API in a RecyclerView inside a
 * SmartRefreshLayout. initView builds the adapter first, because initRequest passes that adapter,
 * loadData and the refresh layout together to SimpleListRequestListener. Loading then begins with
 * autoRefresh. Each row uses one of two layouts: text with an optional HTML description, or text
 * with a rounded thumbnail. Unread titles get an icon prefix. A tap opens WebInfoActivity for the
 * item's id. onActivityResult passes an OK result up to this activity's caller.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.MsgListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.WebInfoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

// 消息模块
class MessageActivity : BaseActivity() {

    /**
     * Holds the whole MsgListEntity response, while the adapter holds the MsgListEntity.Item rows.
     */
    private lateinit var loadData: LoadData<MsgListEntity>

    private lateinit var adapter: _BaseRecyclerAdapter<MsgListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        // The order matters: initRequest reads the lateinit adapter, so initView must assign it
        // first.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.MessageList, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                findViewById(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
        loadData._setRequestParams()
        // The first load is started through the refresh layout instead of by calling loadData
        // directly.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<MsgListEntity.Item>() {
            override fun getLayoutResource(viewType: Int): Int {
                // Type 0 maps to item_list_msg and any other type maps to item_list_msg2, which
                // matches the 0 or 1 returned by __getItemViewType.
                if (viewType == 0) {
                    return R.layout.item_list_msg
                }
                return R.layout.item_list_msg2
            }

            override fun __getItemViewType(position: Int): Int {
                // Only the exact string "1" picks the image layout. Null and every other value
                // give type 0, the text layout.
                if (adapter.getItem(position).imageOrCharacter == "1") {
                    return 1
                }
                return 0
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty

            // The empty state reuses layout_empty and sets its own top drawable and text on
            // tv_name.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_msg, 0, 0)
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "暂无消息记录"
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MsgListEntity.Item) {
                val tv_title = holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_title)
                // The type is recomputed from the position, so it always agrees with the layout
                // that getLayoutResource chose for this row.
                when (__getItemViewType(position)) {
                    0 -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_date).text = item.showTime
                        if (item.isUnReadMsg == "1") {
                            // Builds a span made of the unread icon, a space, and then the title.
                            // A plain title is used when isUnReadMsg is anything other than "1".
                            tv_title.text = _Span.newSpan("a")
                                .setImage(R.drawable.ic_msg_unread)
                                .append(" ")
                                .append(item.msgTitle)
                                .build()
                        } else {
                            tv_title.text = item.msgTitle
                        }
                        // Visibility is set in both branches because holders are recycled. Without
                        // this, a hidden or visible state from an earlier item would carry over.
                        if (!item.msgContent.isNullOrEmpty()) {
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_desc).visibility = View.VISIBLE
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_desc).text = Html.fromHtml(item.msgContent)
                        } else {
                            holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_desc).visibility = View.GONE
                        }
                    }
                    else -> {
                        holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_date).text = item.showTime
                        if (item.isUnReadMsg == "1") {
                            tv_title.text = _Span.newSpan("a")
                                .setImage(R.drawable.ic_msg_unread)
                                .append(" ")
                                .append(item.msgTitle)
                                .build()
                        } else {
                            tv_title.text = item.msgTitle
                        }

                        val iv_image = holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image)
                        // Only the first image is loaded. If images is null or empty, the model
                        // passed to Glide is null. The image is center-cropped and then given 2 dp
                        // rounded corners.
                        Glide.with(iv_image)
                            .load(item.images?.firstOrNull()?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(2.dp()))))
                            .into(iv_image)
                    }
                }

                // The listener is set again on every bind, so it always captures the item
                // currently bound to this holder.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                        this@MessageActivity,
                        WebInfoActivity::class.java,
                        arrayOf("EXTRA-ID" to item.id)
                    )
                    // One second after the tap, the title is reset to plain text, which drops the
                    // unread icon on screen only. item.isUnReadMsg is not changed, so a later
                    // rebind shows the icon again until the data is refreshed.
                    tv_title.postDelayed({ tv_title.text = item.msgTitle }, 1000)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result codes leave this activity's own result as it was.
        if (resultCode == Activity.RESULT_OK)
            setResult(Activity.RESULT_OK)
    }
}
