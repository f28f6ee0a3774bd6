/*
 * Returns a File in the app's external cache directory, or in the internal cache when
 * getExternalCacheDir() returns null. ZsxApplicationManager must already be built.
 */
package com.selsaza.core.manager;

import com.selsaza.core.ZsxApplicationManager;

import java.io.File;

/**
 * 文件管理
 */
public class _FileManager {

    /**
     * 应用的缓存文件, 优先使用私有的外部缓存目录 (可以分享给其他应用)
     */
    public static File getCacheFile(String fileName) {
        File dir = ZsxApplicationManager.getApplication().getExternalCacheDir();
        if (dir == null) dir = ZsxApplicationManager.getApplication().getCacheDir();
        // Only the directory is created here; the file itself is left for the caller to write.
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, fileName);
    }
}
