/*
 * Generic RecyclerView adapter over a mutable list. Subclasses supply the item layout, per view
 * type if needed, and bindViewHolder; the _xxxToUpdate methods change the list and then call
 * notifyDataSetChanged. When the list is empty and getEmptyLayoutResource() returns a non-zero
 * layout, the adapter reports one row of a reserved view type. That row is inflated from the empty
 * layout and bound through onBindEmptyViewHolder instead of bindViewHolder.
 */
package com.selsaza.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器
 * <p>
 * 列表为空且 {@link #getEmptyLayoutResource()} 不为 0 时显示一个空布局
 */
public abstract class _BaseRecyclerAdapter<T> extends RecyclerView.Adapter<_ViewHolder> {

    // 空布局的 viewType, 不会与使用者的 0/1/2.. 冲突
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    private int layoutRes;
    private final List<T> listData;

    public _BaseRecyclerAdapter() {
        this(0, null);
    }

    public _BaseRecyclerAdapter(int layoutRes) {
        this(layoutRes, null);
    }

    public _BaseRecyclerAdapter(List<T> list) {
        this(0, list);
    }

    public _BaseRecyclerAdapter(int layoutRes, List<T> list) {
        this.layoutRes = layoutRes;
        // 直接使用传入的列表, 删除等操作会反映到使用者的列表; 为 null 时新建一个
        this.listData = list != null ? list : new ArrayList<>();
    }

    public abstract void bindViewHolder(_ViewHolder holder, int position, T item);

    // 条目布局, 多布局时根据 viewType 返回
    public int getLayoutResource(int viewType) {
        return layoutRes;
    }

    // 使用者的 viewType
    public int __getItemViewType(int position) {
        // Must not return Integer.MIN_VALUE, which is reserved for the empty row.
        return 0;
    }

    // 列表为空时的布局, 0 表示不显示
    public int getEmptyLayoutResource() {
        return 0;
    }

    public void onBindEmptyViewHolder(_ViewHolder holder) {
    }

    public T getItem(int position) {
        return listData.get(position);
    }

    // 内部的数据, 可以直接修改
    public List<T> getListData() {
        return listData;
    }

    public boolean _isEmpty() {
        return listData.isEmpty();
    }

    public void _setItemToUpdate(List<T> list) {
        // Passing the adapter's own list must not clear it first, because clear() would empty the
        // very list being copied from; in that case the list is only refreshed.
        if (list == listData) {
            notifyDataSetChanged();
            return;
        }
        listData.clear();
        if (list != null) listData.addAll(list);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(T item) {
        listData.add(item);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int position, T item) {
        // position must lie within 0..size, or List.add throws IndexOutOfBoundsException.
        listData.add(position, item);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(List<T> list) {
        if (list == null) return;
        listData.addAll(list);
        notifyDataSetChanged();
    }

    public void _removeItemToUpdate(T item) {
        // Removes the first element equal to item by equals(); if there is none, nothing is
        // removed but the refresh still runs.
        listData.remove(item);
        notifyDataSetChanged();
    }

    public void _clearItemToUpdate() {
        listData.clear();
        notifyDataSetChanged();
    }

    private boolean isShowEmpty() {
        return listData.isEmpty() && getEmptyLayoutResource() != 0;
    }

    @Override
    public int getItemCount() {
        // Example: with an empty list and an empty layout set, this returns 1 and
        // getItemViewType(0) returns TYPE_EMPTY; after one item is added it still returns 1, but
        // now for the real item with the user's view type.
        return isShowEmpty() ? 1 : listData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowEmpty() ? TYPE_EMPTY : __getItemViewType(position);
    }

    @Override
    public _ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty case is chosen by view type rather than by the list, because a holder's layout
        // is fixed when that holder is created.
        int layout = viewType == TYPE_EMPTY ? getEmptyLayoutResource() : getLayoutResource(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new _ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(_ViewHolder holder, int position) {
        // Checking the holder's type keeps getItem(0) from being called on an empty list, where it
        // would throw.
        if (holder.getItemViewType() == TYPE_EMPTY) {
            onBindEmptyViewHolder(holder);
        } else {
            bindViewHolder(holder, position, getItem(position));
        }
    }
}
