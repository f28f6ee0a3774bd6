/*
 * Synchronous HTTP on HttpURLConnection, configured through chained setters. connect encodes
 * requestBody, appends it to the URL for GET and DELETE or writes it as a form body otherwise, and
 * returns the opened connection. response reads the whole reply into a UTF-8 string, while toFile
 * streams a 2xx reply into a temp file and renames it, reusing a recent file when
 * downloadCacheTime allows. Both read through copy, which checks cancelListener and reports
 * progress per chunk.
 */
package com.selsaza.core.utils;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.interfaces.ICancel;
import com.selsaza.core.interfaces.IProgress;
import com.selsaza.core.network.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * 简单的同步 HTTP 请求 (HttpURLConnection), 需要在子线程调用
 * <pre>
 * Response response = _Requests.create(url)
 *         .method("POST")
 *         .requestBody(map)
 *         .response();
 * </pre>
 */
public class _Requests {

    private final String url;
    private String method = "GET";
    private boolean debug;
    private Map<String, Object> requestBody;
    // 下载的文件在这个时间内修改过时直接使用, 不再下载
    private long downloadCacheTime;
    private IProgress progressListener;
    private ICancel cancelListener;

    private _Requests(String url) {
        this.url = url;
    }

    public static _Requests create(String url) {
        return new _Requests(url);
    }

    public _Requests method(String method) {
        // Upper-cased so the GET and DELETE checks in connect also match "get".
        this.method = method.toUpperCase();
        return this;
    }

    public _Requests debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * 请求参数: GET 拼接在 url 后, 其他方法以表单提交
     */
    public _Requests requestBody(Map<String, Object> requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public _Requests downloadCacheTime(long downloadCacheTime) {
        this.downloadCacheTime = downloadCacheTime;
        return this;
    }

    public _Requests progressListener(IProgress progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public _Requests cancelListener(ICancel cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * 请求, body 为响应的文字
     */
    public Response response() throws Exception {
        HttpURLConnection connection = connect();
        try {
            int code = connection.getResponseCode();
            // For 4xx and 5xx the body comes from the error stream, which may be null and then
            // gives an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    copy(in, out, -1);
                } finally {
                    in.close();
                }
            }
            String body = out.toString("UTF-8");
            if (debug) LogUtil.e(method + " " + url + " -> " + code + "\n" + body);
            return new Response(code, body);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 下载到文件, body 为文件路径; 下载过程中回调进度, 并检查是否取消
     */
    public Response toFile(File file) throws Exception {
        // Example: with a cache time of 60000, a non-empty file modified 30 s ago is returned as
        // is and reported at 100 percent, with no connection made.
        if (downloadCacheTime > 0 && file.exists() && file.length() > 0
                && System.currentTimeMillis() - file.lastModified() < downloadCacheTime) {
            if (progressListener != null) progressListener.onProgress(100, file.length(), file.length());
            return new Response(200, file.getPath());
        }
        HttpURLConnection connection = connect();
        try {
            int code = connection.getResponseCode();
            if (debug) LogUtil.e(method + " " + url + " -> " + code);
            // A non-2xx reply writes nothing and returns a null body.
            if (code < 200 || code >= 300) return new Response(code, null);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            // 先写临时文件, 完成后再改名, 避免取消后留下不完整的文件被当作缓存
            File temp = new File(file.getPath() + ".tmp");
            InputStream in = connection.getInputStream();
            try (OutputStream out = new FileOutputStream(temp)) {
                // getContentLength is -1 when the size is unknown, which copy treats as no total.
                copy(in, out, connection.getContentLength());
            } catch (Exception e) {
                // Covers cancellation too: the partial temp file is deleted, then the exception
                // reaches the caller.
                temp.delete();
                throw e;
            } finally {
                in.close();
            }
            // Deleting the old file first frees its name for the rename.
            if (file.exists()) file.delete();
            if (!temp.renameTo(file)) throw new IOException("文件保存失败: " + file.getPath());
            return new Response(code, file.getPath());
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection connect() throws IOException {
        String query = encode(requestBody);
        // DELETE is sent like GET, with parameters in the query string and no body.
        boolean isGet = "GET".equals(method) || "DELETE".equals(method);
        String fullUrl = url;
        // Joins with & when the URL already has a query, so "a?x=1" becomes "a?x=1&k=v".
        if (isGet && !query.isEmpty()) fullUrl += (url.contains("?") ? "&" : "?") + query;
        if (debug) LogUtil.e(method + " " + fullUrl + (isGet ? "" : "\n" + query));
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        try {
            connection.setRequestMethod(method);
            // Timeouts are 15 s to connect and 30 s between reads.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (!isGet) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The form body is written here, before the caller reads the response code.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
        } catch (IOException | RuntimeException e) {
            // Disconnects before rethrowing so a failed setup leaves no open connection.
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    // 复制数据, totalSize 未知时为 -1
    private void copy(InputStream in, OutputStream out, long totalSize) throws IOException {
        byte[] buffer = new byte[8192];
        long downloaded = 0;
        int lastProgress = -1;
        int len;
        while ((len = in.read(buffer)) != -1) {
            // Checked after each read and before writing, so a cancel discards the chunk just read
            // and throws CancellationException.
            if (cancelListener != null && cancelListener.isCancel()) {
                throw new CancellationException("已取消下载");
            }
            out.write(buffer, 0, len);
            downloaded += len;
            if (progressListener != null) {
                // Example: with 20000 bytes total and 8192-byte chunks, progress reports 40, 81,
                // then 100.
                int progress = totalSize > 0 ? (int) (downloaded * 100 / totalSize) : 0;
                // 进度变化时才回调
                if (progress != lastProgress || totalSize <= 0) {
                    lastProgress = progress;
                    // With an unknown total every chunk reports progress 0 and total 0, along with
                    // the bytes read so far.
                    progressListener.onProgress(progress, downloaded, Math.max(totalSize, 0));
                }
            }
        }
    }

    private static String encode(Map<String, Object> map) throws UnsupportedEncodingException {
        // Null or empty maps give "", so nothing is appended to the URL and a form body is empty.
        if (map == null || map.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // Keys and values are URL-encoded as UTF-8 and joined in the map's iteration order.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(_Strings.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }
}
