package com.selsaza.core.interfaces;

/**
 * 网络请求结果, 服务器返回 {success, code, message, data}
 */
public interface IHttpResult<T> {

    // 业务是否成功, 决定走完成还是错误
    boolean isSuccess();

    String getCode();

    String getMessage();

    T getData();
}
