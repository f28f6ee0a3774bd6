/*
 * A RecyclerView holder that caches findViewById results per id, so a recycled row looks each
 * child up only once across repeated binds.
 */
package com.selsaza.core.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 通用 ViewHolder, 缓存 findViewById 的结果
 */
public class _ViewHolder extends RecyclerView.ViewHolder {

    // 条目的根布局
    public final View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    public _ViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // A cached null for an id missing from the row reads back as a miss, so that id is
        // searched again on every call.
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
