/*
 * A Robolectric test of _BaseLoadingHelper swapping a content view in place for a loading view,
 * then an error view, then the content again as load callbacks arrive. The nested Loader stands in
 * for the request object: every send counts a request and calls onLoadStart on the helper
 * registered as its listener. The test checks that each swap keeps the same slot among the
 * parent's children and the content's layout params. It also checks that the retry view repeats
 * the last parameters and that onLoadComplete forwards the result to __onComplete.
 */
package com.selsaza.core.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selsaza.core.R;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class _BaseLoadingHelperTest {

    // 加载者的替身: 记录请求, 每次发送都回调 onLoadStart
    static class Loader {
        /**
         * Set to the helper after construction. send calls onLoadStart on it, so it must be set
         * before any request.
         */
        OnHttpLoadingListener<String, IHttpResult<String>> listener;
        int requests;
        /**
         * Stored by _refreshData and reused by _reLoadData, which lets the retry assertion see the
         * first parameters.
         */
        Object[] params;

        boolean _refreshData(Object... params) {
            this.params = params;
            return send();
        }

        boolean _reLoadData() {
            return send();
        }

        private boolean send() {
            requests++;
            // Passes the stored params, so a reload reports the same request data as the last
            // refresh.
            listener.onLoadStart("api", new HttpRequest("api", params, 1, true));
            return true;
        }
    }

    /**
     * A minimal successful result, checked later to arrive unchanged.
     */
    static class Result implements IHttpResult<String> {
        public boolean isSuccess() { return true; }
        public String getCode() { return "200"; }
        public String getMessage() { return ""; }
        public String getData() { return "data"; }
    }

    @Test
    public void swapsLoadingErrorContentAndReloadRepeatsRequest() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        View header = new View(context);
        TextView content = new TextView(context);
        // The content sits between two siblings with weighted params. This lets the test check
        // both position 1 and that these params move to each replacement.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 0, 1f);
        parent.addView(header);
        parent.addView(content, params);
        parent.addView(new View(context));

        // 与 LoadingHelper 一样: 两个 View 都在一个 inflate 出来的布局里
        FrameLayout helperLayout = new FrameLayout(context);
        View loadingView = new View(context);
        LinearLayout errorView = new LinearLayout(context);
        TextView tvError = new TextView(context);
        tvError.setId(R.id.tv_errorMessage);
        TextView tvRetry = new TextView(context);
        tvRetry.setId(R.id.tv_retry);
        errorView.addView(tvError);
        errorView.addView(tvRetry);
        helperLayout.addView(loadingView);
        helperLayout.addView(errorView);

        final Loader loader = new Loader();
        // A one-element array lets the anonymous subclass record the result from inside its
        // callback.
        final IHttpResult<?>[] completed = new IHttpResult<?>[1];
        _BaseLoadingHelper<String, String> helper = new _BaseLoadingHelper<String, String>(content) {
            @Override
            public void __onComplete(HttpRequest request, IHttpResult<String> result) {
                completed[0] = result;
            }
        };
        helper._setLoadingView(loadingView);
        helper._setErrorView(errorView);
        tvRetry.setOnClickListener(v -> loader._reLoadData());
        loader.listener = helper;

        loader._refreshData("id", 7);
        assertEquals(3, parent.getChildCount());
        // The loading view takes the content's slot and its very layout params object, and the
        // content is detached.
        assertSame(loadingView, parent.getChildAt(1));
        assertSame(params, loadingView.getLayoutParams());
        assertNull(content.getParent());

        // The error view replaces the loading view in the same slot, and the message lands in the
        // child with id tv_errorMessage.
        helper.onLoadError("api", null, null, false, "网络连接失败");
        assertSame(errorView, parent.getChildAt(1));
        assertEquals("网络连接失败", tvError.getText().toString());
        assertNull(loadingView.getParent());

        tvRetry.performClick();
        // A second request carrying the first parameters, "id" and 7.
        assertEquals(2, loader.requests);
        assertArrayEquals(new Object[]{"id", 7}, loader.params);
        assertSame(loadingView, parent.getChildAt(1));

        Result result = new Result();
        // Completion puts the content back at index 1 with its original params and hands the same
        // result object to __onComplete.
        helper.onLoadComplete("api", null, result);
        assertEquals(3, parent.getChildCount());
        assertSame(content, parent.getChildAt(1));
        assertSame(params, content.getLayoutParams());
        assertSame(result, completed[0]);
    }
}
