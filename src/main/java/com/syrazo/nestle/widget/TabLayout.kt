/*
 * Turns a RecyclerView into a row of selectable text tabs. Each setup method builds a list of
 * titles, taken either from a ViewPager's page titles or from a given list. It picks a
 * horizontally scrolling LinearLayoutManager or a one-row GridLayoutManager with one column per
 * title, depending on the count, and installs an adapter that marks an item selected when its
 * position equals currentPage. That field is the shared state: item clicks, the pager listener and
 * binding all read or write it, and each change is followed by notifyDataSetChanged so every item
 * rebinds.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Strings

class TabLayout : RecyclerView {

    /**
     * This private property shadows RecyclerView's own adapter property, so assigning it does not
     * attach anything to the view. It is replaced by each setup call.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<String>
    /**
     * Index of the highlighted tab, compared against each bound position. It starts at 0, and
     * writing it from outside does not refresh the items by itself.
     */
    internal var currentPage = 0

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Only the layout editor preview gets a layout manager here. At runtime the view has none
     * until a setup method assigns one, and RecyclerView lays out nothing without it.
     */
    private fun init() {
        if (isInEditMode) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    /*More than five tabs scroll horizontally, otherwise they share the width in a grid*/
    fun setupWithViewPager(viewPager: ViewPager?) {
        if (viewPager == null) return
        val viewPagerAdapter: PagerAdapter = viewPager.adapter ?: return
        // Removing before adding keeps repeated setup calls from registering the same listener
        // twice, which would refresh the tabs twice per page change.
        viewPager.removeOnPageChangeListener(listener)
        viewPager.addOnPageChangeListener(listener)
        val list = mutableListOf<String>()
        for (i in 0 until viewPagerAdapter.count) {
            // getPageTitle returns a nullable CharSequence, and _Strings.valueOf turns it into the
            // String the adapter holds.
            val title = _Strings.valueOf(viewPagerAdapter.getPageTitle(i))
            list.add(title)
        }
        // Reading the pager's current item lets its existing page show as selected on the first
        // bind. For example, a pager already on page 2 highlights the third tab.
        currentPage = viewPager.currentItem
        // With 6 titles the tabs scroll in a horizontal list; with 5 they become a grid of 5
        // columns sharing the width.
        if (list.size > 5) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = object :
                _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select2, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).isSelected = position == currentPage
                    // A click sets currentPage, moves the pager and rebinds all items. If the page
                    // actually changes, the pager also fires onPageSelected, which sets the same
                    // index and refreshes a second time.
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        viewPager.currentItem = position
                        notifyDataSetChanged()
                    }
                }
            }
        } else {
            // GridLayoutManager rejects a span count below 1, so an empty title list gets one column.
            layoutManager = GridLayoutManager(context, list.size.coerceAtLeast(1), RecyclerView.VERTICAL, false)
            adapter = object :
                _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).isSelected = position == currentPage
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        viewPager.currentItem = position
                        notifyDataSetChanged()
                    }
                }
            }
        }
        // setAdapter is called explicitly because the private adapter property shadows
        // RecyclerView's adapter property.
        setAdapter(adapter)
    }

    /*Same as setupWithViewPager, but the selection is shown on the whole item view*/
    fun setupWithViewPagerForLine(viewPager: ViewPager?) {
        if (viewPager == null) return
        val viewPagerAdapter: PagerAdapter = viewPager.adapter ?: return
        viewPager.removeOnPageChangeListener(listener)
        viewPager.addOnPageChangeListener(listener)
        val list = mutableListOf<String>()
        for (i in 0 until viewPagerAdapter.count) {
            val title = _Strings.valueOf(viewPagerAdapter.getPageTitle(i))
            list.add(title)
        }
        currentPage = viewPager.currentItem
        if (list.size > 5) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = object :
                _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select6, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s
                    // Selection is set on the root view, so the whole item's state changes rather
                    // than only the text's.
                    holder.rootView.isSelected = position == currentPage
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        viewPager.currentItem = position
                        notifyDataSetChanged()
                    }
                }
            }
        } else {
            layoutManager = GridLayoutManager(context, list.size.coerceAtLeast(1), RecyclerView.VERTICAL, false)
            adapter = object :
                _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select5, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s
                    holder.rootView.isSelected = position == currentPage
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        viewPager.currentItem = position
                        notifyDataSetChanged()
                    }
                }
            }
        }
        setAdapter(adapter)
    }

    /*More than four tabs scroll horizontally, otherwise they share the width in a grid*/
    fun setupWithRecyclerView(list: List<String>, callback: (Int) -> Unit) {
        // Here the threshold is 4: 5 titles scroll, while 4 share the width. currentPage is not
        // reset, so it keeps whatever value it already had.
        if (list.size > 4) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = object :
                _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select2, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).isSelected = position == currentPage
                    // The callback receives the new index after the refresh, and clicking the
                    // already selected tab still calls it.
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        notifyDataSetChanged()
                        callback(currentPage)
                    }
                }
            }
        } else {
            // Uses the same one-column floor as the ViewPager variant, so an empty list still
            // builds a valid grid.
            layoutManager = GridLayoutManager(context, list.size.coerceAtLeast(1), RecyclerView.VERTICAL, false)
            adapter = object :
                _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).isSelected = position == currentPage
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        notifyDataSetChanged()
                        callback(currentPage)
                    }
                }
            }
        }
        setAdapter(adapter)
    }

    /*Always scrolls horizontally; clicking the selected tab again does nothing*/
    fun setupWithRecyclerViewForScroll(list: List<String>, callback: (Int) -> Unit) {
        // No column count applies here, so any number of titles, including zero, uses the
        // horizontal list.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = object :
            _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select4, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = s
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).isSelected = position == currentPage
                holder.rootView.setOnClickListener {
                    if (currentPage == position) {
                        return@setOnClickListener
                    }
                    currentPage = position
                    notifyDataSetChanged()
                    callback(currentPage)
                }
            }
        }
        setAdapter(adapter)
    }

    /**
     * Handles the pager-to-tabs direction of the sync; it is registered only by the two ViewPager
     * setup methods.
     */
    private val listener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // Runs when the pager settles on a page, whether from a swipe or a tab click. It uses the
        // adapter assigned by the same setup call that registered this listener.
        override fun onPageSelected(position: Int) {
            currentPage = position
            // scrollToPosition jumps without animation, only far enough to bring the selected tab
            // on screen.
            scrollToPosition(position)
            adapter.notifyDataSetChanged()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }
}
