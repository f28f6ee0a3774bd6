/*
 * Carries the server's response envelope; Gson fills the public fields, and the getters expose
 * them through IHttpResult.
 */
package com.syrazo.nestle.network;

import com.selsaza.core.interfaces.IHttpResult;

/**
 * 服务器的统一返回 {success, code, message, data}, 由 Gson 填充
 */
public class JSONResult<T> implements IHttpResult<T> {

    public boolean success;
    public String code;
    public String message;
    public T data;

    /**
     * The no-argument constructor lets Gson create instances.
     */
    public JSONResult() {
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public T getData() {
        return data;
    }
}
