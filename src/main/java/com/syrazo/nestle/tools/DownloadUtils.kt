/*
 * Downloads files over HttpURLConnection, starting a new background thread for each call. Files go
 * into the app's external Downloads folder, or into the cache folder when that is unavailable.
 * Every callback is posted through a main-looper Handler, so listeners run on the UI thread. The
 * single-file download reports percent progress, then success or failure. The list download saves
 * each URL in order under a timestamped name, logs and skips failures, and ends with the files it
 * saved. Both share save, which checks the status, streams in 8 KB chunks and disconnects in a
 * finally block.
 */
package com.syrazo.nestle.tools

import android.os.Environment
import android.os.Handler
import android.os.Looper

import com.syrazo.nestle.Constant
import com.selsaza.core.ZsxApplicationManager
import com.selsaza.core.debug.LogUtil

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 文件下载，在子线程下载，回调在主线程
 */
object DownloadUtils {

    interface OnDownloadListener {
        /** progress: 0~100 */
        fun onDownloading(url: String, progress: Int)
        fun onDownloadSuccess(url: String, file: File)
        fun onDownloadFailed(url: String, e: Exception)
    }

    interface OnDownloadListener2 {
        /** 第 progress 个文件 (从0开始) 下载完成 */
        fun onDownloading(total: Int, progress: Int, file: File)
        fun onDownloadSuccess(list: List<File>)
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * 下载单个文件
     */
    fun download(url: String, fileName: String, listener: OnDownloadListener) {
        Thread {
            try {
                // The progress lambda runs on the download thread and only posts. The posts are
                // queued in order, so every progress callback runs before the success callback.
                val file = save(url, File(downloadDir(), fileName)) { progress ->
                    handler.post { listener.onDownloading(url, progress) }
                }
                handler.post { listener.onDownloadSuccess(url, file) }
            } catch (e: Exception) {
                LogUtil.e(e)
                // Any exception ends here, including a non-2xx status thrown by save; a partly
                // written file stays on disk.
                handler.post { listener.onDownloadFailed(url, e) }
            }
        }.start()
    }

    /**
     * 依次下载多个文件，下载失败的文件跳过
     */
    fun download(list: List<String>, listener: OnDownloadListener2) {
        Thread {
            val files = mutableListOf<File>()
            list.forEachIndexed { index, url ->
                try {
                    val name = "${System.currentTimeMillis()}_${url.substringBefore('?').substringAfterLast('/')}"
                    val file = save(url, File(downloadDir(), name), null)
                    files.add(file)
                    // index counts URLs, not saved files. With three URLs and the second one
                    // failing, the callbacks get progress 0 and then 2.
                    handler.post { listener.onDownloading(list.size, index, file) }
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
            }
            // Posted even when every download failed, and then with an empty list.
            handler.post { listener.onDownloadSuccess(files) }
        }.start()
    }

    private fun downloadDir(): File {
        val app = ZsxApplicationManager.getApplication()
        // getExternalFilesDir can return null, for example when external storage is unavailable;
        // cacheDir is used then. mkdirs makes the folder if it is missing, and its result is
        // ignored.
        return (app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.cacheDir).apply { mkdirs() }
    }

    private fun save(url: String, file: File, onProgress: ((Int) -> Unit)?): File {
        val connection = URL(url).openConnection() as HttpURLConnection
        // 与图片加载一样带上 Referer
        connection.setRequestProperty("Referer", Constant.BASE_HOST)
        try {
            // A non-2xx code throws before the output file is opened, so no file is created for
            // it.
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}: $url")
            val total = connection.contentLengthLong
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var current = 0L
                    var last = -1
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        current += count
                        // contentLengthLong is -1 when the server sends no length; the total > 0
                        // check then skips progress and also prevents division by zero.
                        if (onProgress != null && total > 0) {
                            // For example, 40960 of 81920 bytes gives 50. The callback fires only
                            // when this percentage changes, not once per chunk.
                            val progress = (current * 100 / total).toInt()
                            if (progress != last) {
                                last = progress
                                onProgress(progress)
                            }
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
        return file
    }
}
