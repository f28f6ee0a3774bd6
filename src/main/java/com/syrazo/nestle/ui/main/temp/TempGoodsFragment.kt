/*
 * Shows a goods screen with a vertical category tab list and a goods list, and loads no remote
 * data. The tab adapter keeps the selected position in its own index field; tapping a tab rebinds
 * every row so the selected row and its two neighbours restyle together. The goods adapter starts
 * with an empty list, so it renders its empty layout. Tapping the search bar shows the visitor
 * login dialog.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.kotlin.setTextBold

class TempGoodsFragment : BaseFragment(), View.OnClickListener {
    private lateinit var tabAdapter: _BaseRecyclerAdapter<IdName>;
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化控件
        initView()
    }

    private fun initView() {
        requireView().findViewById<_LinearLayout>(R.id.layout_search).setOnClickListener(this);
        tabAdapter = //分类Tab
                object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_category_tag) {
                    // Position of the selected tab. It starts at 0, so the first tab is selected
                    // until another is tapped.
                    var index = 0;
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IdName) {
                        (holder.getView(R.id.tv_name) as TextView).text = s.name;
                        // The rows just after and just before the selected one get their own
                        // background pieces, and all other rows are transparent. Example with
                        // index 0 and two tabs: row 0 gets the white left-corner background, and
                        // row 1 matches position - 1 == 0 and gets ic_category_index_1.
                        if (position - 1 == index) {
                            holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_1)
                        } else if (position == index) {
                            holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.corners_white_left_bg)
                        } else if (position + 1 == index) {
                            holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_2)
                        } else {
                            holder.getView<View>(R.id.layout_name).setBackgroundResource(android.R.color.transparent)
                        }
                        if (position == index) {
                            holder.rootView.isSelected = true
                            (holder.getView(R.id.tv_name) as TextView).setTextBold(true)
                        } else {
                            holder.rootView.isSelected = false
                            (holder.getView(R.id.tv_name) as TextView).setTextBold(false)
                        }
                        // Captures the position at bind time; notifyDataSetChanged, rather than a
                        // single-row update, is needed because the neighbours' backgrounds also
                        // change.
                        holder.rootView.setOnClickListener {
                            index = position
                            notifyDataSetChanged()
                        }
                    }

                }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).setAdapter(tabAdapter);

        //商品列表
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods, mutableListOf()) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {

            }

            // Used while the list has no items, which is always the case here since it starts
            // empty.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty;
            }

            // The drawable fills the top slot (start, top, end, bottom), so the icon sits above
            // the text.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                (holder.getView(R.id.tv_name) as TextView).text = "暂无相关内容";
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_goods, 0, 0);
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)

        //初始化Tab数据
        mutableListOf<IdName>().let {
            it.add(IdName("", "全部商品"));
            it.add(IdName("5", "销量排行"));
            tabAdapter._setItemToUpdate(it);
        }
    }

    /**
     * Only the search bar is registered, so any click reaching here opens the visitor login dialog
     * without checking the view id.
     */
    override fun onClick(v: View) {
        DialogUtils.showVisitorLogin(requireActivity())
    }
}
