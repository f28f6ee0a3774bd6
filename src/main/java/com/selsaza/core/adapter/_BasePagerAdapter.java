/*
 * Adapts a copy of a list to a ViewPager: each page is inflated from the same layout, added to the
 * container and passed with its item to the subclass's bindViewHolder. The page View itself is the
 * key object returned to ViewPager, so isViewFromObject compares by identity and destroyItem only
 * has to remove that View from the container.
 */
package com.selsaza.core.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 通用适配器, 每页一个布局
 */
public abstract class _BasePagerAdapter<T> extends PagerAdapter {

    private final int layoutRes;
    /**
     * Filled once in the constructor from the caller's list, so later changes to the caller's list
     * do not show in the pager.
     */
    private final List<T> listData = new ArrayList<>();

    public _BasePagerAdapter(int layoutRes, List<T> list) {
        this.layoutRes = layoutRes;
        if (list != null) listData.addAll(list);
    }

    public abstract void bindViewHolder(_ViewsHolder holder, int position, T item);

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        container.addView(view);
        // A new holder is made for every page, so its view cache lasts only as long as the
        // subclass keeps that holder.
        bindViewHolder(new _ViewsHolder(view), position, listData.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public static class _ViewsHolder {

        public final View rootView;
        private final SparseArray<View> views = new SparseArray<>();

        public _ViewsHolder(View rootView) {
            this.rootView = rootView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // An id that is not in the layout stores null, which reads back as a miss, so that id
            // is searched again on every call.
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
