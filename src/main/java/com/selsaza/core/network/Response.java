/*
 * Holds an HTTP status code and its body, flagging 2xx codes as success.
 */
package com.selsaza.core.network;

/**
 * 请求的响应
 */
public class Response {

    // HTTP 2xx
    public boolean isSuccess;
    // 响应文本, 下载文件时为文件路径
    public String body;
    public int code;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
        // For example 204 counts as success and 304 does not.
        this.isSuccess = code >= 200 && code < 300;
    }
}
