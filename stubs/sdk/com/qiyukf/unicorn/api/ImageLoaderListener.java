/*
 * Stand-in for the QiYu (网易七鱼) customer-service SDK, which no package registry serves.
 * Only the members tools/QiYu.kt and tools/GlideImageLoader.kt use.
 */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
