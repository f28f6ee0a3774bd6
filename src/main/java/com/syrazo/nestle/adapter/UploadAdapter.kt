/*
 * Lists image paths with a trailing add cell. While there are fewer than max items, an extra
 * position at index listData.size appears. That position has view type 0, a null item and the
 * default layout, and tapping it calls onSelectPhoto, which subclasses implement. All other
 * positions load their path through Glide and show a remove button.
 */
package com.syrazo.nestle.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.wyeth.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

/**
 * The default max of Int.MAX_VALUE means the add cell always shows.
 */
abstract class UploadAdapter(val max: Int = Int.MAX_VALUE, source: MutableList<String> = mutableListOf()) : _BaseRecyclerAdapter<String>(source) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, t: String?) {
        if (__getItemViewType(position) == 0) {
            holder.rootView.setOnClickListener { onSelectPhoto() }
        } else {
            holder.getView<ImageView>(R.id.iv_image).apply {
                Glide.with(this).load(t?.refererUrl()).into(this)
            }
            // The remove button passes the item's path to _removeItemToUpdate.
            holder.getView<View>(com.syrazo.nestle.R.id.tv_remove).setOnClickListener {
                _removeItemToUpdate(t)
            }
        }
    }

    abstract fun onSelectPhoto()

    /**
     * For example, with max 3, two images give a count of 3 (two images plus the add cell), while
     * three images also give 3, with no add cell.
     */
    override fun getItemCount(): Int {
        return listData.size.let {
            if (it < max)
                it + 1
            else
                it
        }
    }

    override fun getLayoutResource(viewType: Int): Int {
        return if (viewType == 0)
            defaultLayoutRes
        else
            com.syrazo.nestle.R.layout.layout_upload_image_pre
    }

    override fun getItem(position: Int): String? {
        // position equals size only for the add cell, so null is returned instead of indexing past
        // the list.
        return if (listData.size == position)
            null
        else
            super.getItem(position)
    }

    override fun __getItemViewType(position: Int): Int {
        return if (listData.size == position)
            0
        else
            1
    }


    /**
     * Subclasses can override this to use a different layout for the add cell.
     */
    open val defaultLayoutRes: Int get() = com.syrazo.nestle.R.layout.layout_upload_image


}
