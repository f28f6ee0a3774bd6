/*
 * Runs an ILoadingCallback's doInBackground on a shared cached thread pool. It then posts the
 * result to onComplete, or any thrown Throwable to onError, through a Handler on the main looper.
 */
package com.selsaza.core.helper;

import android.os.Handler;
import android.os.Looper;

import com.selsaza.core.interfaces.ILoadingCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 子线程执行 doInBackground, 主线程回调 onComplete / onError
 */
public class _Subscribes {

    /**
     * A cached pool runs tasks in parallel rather than in submission order, reusing idle threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static <T> void subscribe(final ILoadingCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = callback.doInBackground();
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(result);
                        }
                    });
                } catch (final Throwable e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }
}
