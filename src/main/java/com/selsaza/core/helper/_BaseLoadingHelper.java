/*
 * Turns HTTP loading callbacks into view swaps in the slot the content view holds in its parent.
 * onLoadStart shows the loading view, onLoadError shows the error view, and onLoadComplete shows
 * the content view again. currentView tracks which view fills that slot, so each swap removes
 * exactly that view and inserts the next one at the same index with the content view's
 * LayoutParams. The loading and error views must be set before the matching callback, or that swap
 * is skipped and the current view stays.
 */
package com.selsaza.core.helper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsaza.core.R;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

/**
 * 加载帮助类: 请求开始时用加载中的布局替换内容布局, 出错时换成错误布局, 完成后换回内容布局
 * <p>
 * 替换的布局放在内容布局原来的位置 (同一个父布局, 同样的位置和 LayoutParams)
 * 错误布局上的重新加载由子类设置, 通常调用 loadData._reLoadData(), 会再次回调 onLoadStart
 */
public abstract class _BaseLoadingHelper<K, T> implements OnHttpLoadingListener<K, IHttpResult<T>> {

    // 内容布局
    private final View resView;
    private View loadingView;
    private View errorView;
    // 当前显示在内容布局位置上的 View
    private View currentView;

    public _BaseLoadingHelper(View resView) {
        this.resView = resView;
        this.currentView = resView;
    }

    public void _setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void _setErrorView(View errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onLoadStart(K api, HttpRequest request) {
        showView(loadingView);
    }

    @Override
    public void onLoadError(K api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String message) {
        showView(errorView);
        // Runs even when no error view is set; in that case the default handler returns at once.
        __onError(errorView, request, result, isAPIError, message);
    }

    @Override
    public void onLoadComplete(K api, HttpRequest request, IHttpResult<T> result) {
        showView(resView);
        __onComplete(request, result);
    }

    /**
     * 出错时回调, 默认把错误信息显示到错误布局的 tv_errorMessage 上 (如果有)
     */
    public void __onError(View errorView, HttpRequest request, IHttpResult<T> data, boolean isAPIError, String errorMessage) {
        if (errorView == null || TextUtils.isEmpty(errorMessage)) return;
        View view = errorView.findViewById(R.id.tv_errorMessage);
        if (view instanceof TextView) {
            ((TextView) view).setText(errorMessage);
        }
    }

    public abstract void __onComplete(HttpRequest request, IHttpResult<T> result);

    // 用 view 替换当前显示的 View
    private void showView(View view) {
        // An unset view leaves the current one in place, and asking for the view already shown
        // would only remove and re-add it.
        if (view == null || view == currentView) return;
        ViewGroup parent = (ViewGroup) currentView.getParent();
        // A current view with no parent has no slot to fill, so nothing changes.
        if (parent == null) return;
        int index = parent.indexOfChild(currentView);
        // Uses the content view's params rather than the current view's, so the loading and error
        // views are laid out like the content wherever they were inflated.
        ViewGroup.LayoutParams params = resView.getLayoutParams();
        // The index is read before removal so the new view lands in the same position among its
        // siblings.
        parent.removeViewAt(index);
        // 加载中/错误布局可能还在 inflate 出来的布局里
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, index, params);
        currentView = view;
    }
}
