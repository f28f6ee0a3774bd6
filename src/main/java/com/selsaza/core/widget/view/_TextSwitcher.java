/*
 * Shows the items of a list one at a time and sends clicks to a callback with the position and
 * text of the item shown. setData builds one Runnable, which the private start and stop helpers
 * post to a Handler and remove from it. With auto-scroll on, the Runnable re-posts itself after
 * each step, and detaching or a change in visibility stops or restarts it. The interval defaults
 * to 5000 ms and auto-scroll defaults to on, and both can be set in XML.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;

import com.selsaza.core.R;
import com.selsaza.core.interfaces.ICallBack;
import com.selsaza.core.utils._Strings;

import java.util.List;

public class _TextSwitcher extends TextSwitcher {
    private boolean isAutoScroll = true;//默认开启自动滚动
    /**
     * In milliseconds, as passed to postDelayed.
     */
    private int interval;//滚动间隔

    public _TextSwitcher(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable._TextSwitcher);
        isAutoScroll = typedArray.getBoolean(R.styleable._TextSwitcher_lib_autoScroll, isAutoScroll);
        interval = typedArray.getInt(R.styleable._TextSwitcher_lib_interval, 5000);
        typedArray.recycle();
    }

    public _TextSwitcher(Context context) {
        super(context);
        interval = 5000;
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view.
     */
    private Handler handler = new Handler();
    private Runnable run;
    /**
     * setData does not reset this, so a new list continues from the count reached before, taken
     * modulo the new size.
     */
    private int index = 0;

    /**
     * @param showList 展示的文字列表
     */
    public <T> void setData(List<T> showList, ICallBack callBack) {
        // The old Runnable is removed before it is replaced, so two lists never cycle at the same
        // time.
        stopAutoScroll();
        run = new Runnable() {
            @Override
            public void run() {
                // A null or empty list leaves the text and listener unchanged and does not
                // reschedule.
                if (showList == null) return;
                if (showList.isEmpty()) return;
                // 大小为1时不进行切换
                if (showList.size() == 1) {
                    setCurrentText(_Strings.valueOf(showList.get(0)));
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callBack.callBack(0, showList.get(0));
                        }
                    });
                    return;
                }

                // Incrementing first means a 3-item list shows the items at 1, 2, 0, 1, and so on.
                index++;
                showNext();
                int currentIndex = index % showList.size();
                final String currentValue = _Strings.valueOf(showList.get(currentIndex));
                setCurrentText(currentValue);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack.callBack(currentIndex, currentValue);
                    }
                });
                // With auto-scroll on, reschedules itself, so it keeps cycling until removeCallbacks.
                if (isAutoScroll) handler.postDelayed(this, interval);
            }
        };
        // The Runnable is posted at once, so the first switch happens without waiting for an
        // interval.
        startAutoScroll();
    }


    /**
     * 视图脱离时
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isAutoScroll && run != null) stopAutoScroll();
    }

    /**
     * 视图可见性改变时调用
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isAutoScroll && run != null) {
            if (visibility == VISIBLE) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        }
    }

    /**
     * 窗口可见性改变时调用
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (isAutoScroll && run != null) {
            if (visibility == VISIBLE) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        }
    }


    /**
     * 开始自动切换
     */
    private void startAutoScroll() {
        if (run != null) {
            // Removing before posting keeps a single pending copy, so repeated visibility
            // callbacks cannot stack posts and speed up the cycle.
            handler.removeCallbacks(run);
            handler.post(run);
        }
    }

    /**
     * 停止自动切换
     */
    private void stopAutoScroll() {
        if (run != null)
            handler.removeCallbacks(run);
    }

}
