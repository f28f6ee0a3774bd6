/*
 * Checked exception that carries a numeric error code along with its message.
 */
package com.selsaza.core.network;

/**
 * 网络请求的错误
 */
public class _HttpException extends Exception {

    public int code;

    public _HttpException(int code, String message) {
        super(message);
        this.code = code;
    }
}
