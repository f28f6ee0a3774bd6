package com.selsaza.core.interfaces;

/**
 * 下载进度
 */
public interface IProgress {

    /**
     * @param progress        0..100
     * @param downloadedBytes 已下载
     * @param totalSize       总大小, 未知时为 0
     */
    void onProgress(int progress, long downloadedBytes, long totalSize);
}
