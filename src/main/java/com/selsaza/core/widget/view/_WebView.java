/*
 * A WebView whose constructors each enable DOM storage and wide viewport with overview mode, then
 * install _WebViewClient. That client keeps http and https navigation inside the view. Other
 * schemes go to another app through an ACTION_VIEW intent.
 */
package com.selsaza.core.widget.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView: 开启 DOM 存储, 自适应屏幕, 链接在本 WebView 中打开
 */
public class _WebView extends WebView {

    public _WebView(Context context) {
        super(context);
        init();
    }

    public _WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public _WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A later setWebViewClient replaces this one and with it the scheme routing.
        setWebViewClient(new _WebViewClient());
    }

    /**
     * http/https 链接在 WebView 中打开, 其他协议 (tel:, mailto:, 其他应用) 交给系统
     */
    public static class _WebViewClient extends WebViewClient {

        public _WebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) return false;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // False lets the WebView load the page itself.
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK because the view's context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有可以打开的应用
            }
            // Returns true even when no app could open the link, so the WebView never tries to
            // load that scheme and the tap does nothing.
            return true;
        }
    }
}
